/*
 * Feeds a ListView with article rows built from an ArticleBean array. Each row shows an image
 * loaded through AsyncImageLoader, a title, a creation text and a type label. Callers supply
 * articles with setArticleList, or append pages with AddArticle. They supply type titles with
 * setArticleTypes, which builds an id-to-title map, and getView labels each row from that map
 * using the single type set through setType. Each inflated row keeps its child views in a holder
 * stored as its tag.
 */
package com.mivino.zyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.zyx.R;
import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.bean.ArticleTypesBean;
import com.mivino.zyx.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ArticleListAdapter extends BaseAdapter {
	private Context context;
	private AsyncImageLoader imageLoader;
	private ArticleBean[] articleList;
	private ArticleTypesBean[] articleTypes;
	/**
	 * Built from articleTypes and stays null until a non-null array is set.
	 */
	private Map<Integer, String> typesMap;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArticleTypesBean[] getTypes() {
		return articleTypes;
	}

	public void setArticleTypes(ArticleTypesBean[] articleTypes) {
		this.articleTypes = articleTypes;
		if (articleTypes != null) {
			// A fresh map replaces the old one; with duplicate ids the later title wins, and a
			// null argument leaves any earlier map in place.
			typesMap = new HashMap<Integer, String>();
			for (ArticleTypesBean typeBean : articleTypes) {
				typesMap.put(typeBean.getId(), typeBean.getTitle());
			}
		}
	}

	public ArticleBean[] getArticleList() {
		return articleList;
	}

	public void setArticleList(ArticleBean[] articleList) {
		this.articleList = articleList;
	}

	/**
	 * Appends by copying into a new array: with 3 stored and 2 new, temp has 5 slots, indexes 0 to
	 * 2 take the old items and 3 to 4 take aData[0] and aData[1].
	 */
	public void AddArticle(ArticleBean[] aData) {
		if (aData != null) {
			if (articleList != null) {
				ArticleBean[] temp = new ArticleBean[articleList.length
						+ aData.length];
				for (int i = 0; i < temp.length; ++i) {
					if (i < articleList.length) {
						temp[i] = articleList[i];
					} else {
						temp[i] = aData[i - articleList.length];
					}
				}
				articleList = temp;
			} else {
				articleList = aData;
			}
		}
	}

	public ArticleListAdapter(Context context) {
		this.context = context;
		imageLoader = AsyncImageLoader.getLoader(context);
	}

	@Override
	public int getCount() {
		return articleList != null ? articleList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return articleList != null ? articleList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_articlelist_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.id_article_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.id_article_title);
			holder.created = (TextView) convertView
					.findViewById(R.id.id_article_created);
			holder.type = (TextView) convertView
					.findViewById(R.id.id_article_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears the recycled row's previous picture so it does not show while the new image
			// loads.
			holder.img.setImageBitmap(null);
		}
		ArticleBean artBean = articleList[position];
		if (artBean != null) {
			imageLoader.loadImage(holder.img, artBean.getImg());
			holder.title.setText(artBean.getTitle());
			holder.created.setText(artBean.getCreated());
			if (typesMap != null) {
				// Uses the adapter-wide type, not a value from the article, so all rows get the
				// same label.
				holder.type.setText(typesMap.get(type));
			}
		}
		return convertView;
	}

	final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView created;
		public TextView type;
	}
}
