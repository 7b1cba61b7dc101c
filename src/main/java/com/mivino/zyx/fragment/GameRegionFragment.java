/*
 * The home list of games. When the activity is created it requests the project list with a
 * timestamp and a signature, and the response is parsed into GameRenionBean objects, sorted and
 * handed to GameRegionAdapter. onCreateView must have run first, because onActivityCreated uses
 * gameList. Tapping a game logs an analytics event for three particular ids, then opens either
 * GameRegionActivity with the whole bean or WebActivity with its url and title.
 */
package com.mivino.zyx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.zyx.GameRegionActivity;
import com.mivino.zyx.R;
import com.mivino.zyx.WebActivity;
import com.mivino.zyx.adapter.GameRegionAdapter;
import com.mivino.zyx.bean.GameRenionBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * 首页：游戏列表按 draworder 排序，有专区的打开专区，其余打开网页
 */
public class GameRegionFragment extends Fragment implements OnHttpRequestListener,
		AdapterView.OnItemClickListener {
	private ListView gameList;
	private GameRegionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gameregion, container, false);
		// The home page has no back action, so the title bar's back view is hidden.
		view.findViewById(R.id.id_titlebar_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.id_titlebar_title)).setText(R.string.app_name);
		gameList = (ListView) view.findViewById(R.id.id_gameregion_list);
		gameList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new GameRegionAdapter(getActivity());
		gameList.setAdapter(adapter);
		HttpParams params = new HttpParams();
		// t carries the time from Utils.getServerTime. It has to be put in params before getSign
		// runs, because the signature is computed over params.
		params.put("t", String.valueOf(Utils.getServerTime(getActivity())));
		String url = params.getSignUrl(Urls.GET_PROJECTLIST_URL, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		// The request runs in the background, and its result comes back to onResult on the main
		// thread.
		new HttpRequest(url, this).execute();
	}

	@Override
	public void onResult(HttpResult result) {
		// A failed request or a body that does not parse leaves the list as it was, with no
		// message to the user.
		if (result.code == HttpResult.TASK_RESULT_OK) {
			GameRenionBean[] games = GameRenionBean.fromJson((String) result.obj);
			if (games != null) {
				// Arrays.sort on objects uses the beans' own Comparable ordering, so that ordering
				// decides the order of the rows.
				Arrays.sort(games);
				adapter.setData(games);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameRenionBean game = (GameRenionBean) gameList.getItemAtPosition(position);
		// Only the three ids compared here send an event; any other game opens without one.
		if (game.getId() == Constants.GAMEID_FKNSG) {
			MobclickAgent.onEvent(getActivity(), Constants.EVENTID_HOMEPAGESG);
		} else if (game.getId() == Constants.GAMEID_FKNSG2) {
			MobclickAgent.onEvent(getActivity(), Constants.EVENTID_HOMEPAGESG2);
		} else if (game.getId() == Constants.GAMEID_ACMXX) {
			MobclickAgent.onEvent(getActivity(), Constants.EVENTID_HOMEPAGEAC);
		}
		Intent intent;
		// isIs_subzone returns an int: 1 opens the zone screen, and any other value opens the web
		// page.
		if (game.isIs_subzone() == 1) {
			intent = new Intent(getActivity(), GameRegionActivity.class);
			// Putting the bean itself in the intent requires GameRenionBean to be Serializable or
			// Parcelable.
			intent.putExtra("data", game);
		} else {
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", game.getUrl());
			intent.putExtra("title", game.getTitle());
		}
		startActivity(intent);
	}
}
