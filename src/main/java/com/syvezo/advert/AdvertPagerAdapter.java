/*
 * Fills the inherited image pager's two parallel lists, image addresses and link targets, from
 * adverts stored in the database for one level. Adverts come in ascending sort order and are
 * capped at count. When none are found, it falls back to up to count bundled drawables that have
 * no link.
 */
package com.syvezo.advert;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.syvezo.activity.ImagePagerAdapter;
import com.syvezo.advert.model.AdvertInfo;
import com.syvezo.common.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the adverts of one level, in their sort order, at most count of them; a click opens the
 * advert's link. Without adverts of that level the given drawables are shown instead.
 */
public class AdvertPagerAdapter extends ImagePagerAdapter {

	public AdvertPagerAdapter(Context context, String level, int count, int[] images) {
		// Creates the two empty lists and passes them on, so the private constructor can give the
		// same list objects to the superclass first and then fill them.
		this(context, new ArrayList<String>(), new ArrayList<String>(), level, count, images);
	}

	private AdvertPagerAdapter(Context context, ArrayList<String> imgs, ArrayList<String> tgts,
			String level, int count, int[] images) {
		super(context, imgs, tgts);
		for (AdvertInfo advert : queryAdverts(level)) {
			// Checked before each add, so count 0 takes nothing; with count 3 and five stored
			// adverts, only the first three by sort are used.
			if (imgs.size() == count)
				break;
			imgs.add(advert.getImageUrl());
			tgts.add(advert.getLinkUrl());
		}
		if (imgs.isEmpty()) {
			for (int i = 0; i < count && i < images.length; i++) {
				// Each fallback entry is a drawable-scheme string built from a resource id, with a
				// null target. The loop also stops at the end of images when that array is shorter
				// than count.
				imgs.add("drawable://" + images[i]);
				tgts.add(null);
			}
		}
	}

	private static List<AdvertInfo> queryAdverts(String level) {
		try {
			Dao<AdvertInfo, Integer> dao = DatabaseHelper.getInstance().getDao(AdvertInfo.class);
			// SelectArg binds level as a query argument instead of placing it in the SQL text.
			return dao.queryBuilder().orderBy(AdvertInfo.FIELD_SORT, true).where()
					.eq(AdvertInfo.FIELD_LEVEL, new SelectArg(level)).query();
		} catch (SQLException e) {
			// A read failure is logged and treated as no adverts, which leads to the drawable
			// fallback.
			Log.e("AdvertPagerAdapter", "can't read adverts", e);
			return new ArrayList<AdvertInfo>();
		}
	}
}
