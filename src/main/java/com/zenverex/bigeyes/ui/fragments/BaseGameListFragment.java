/*
 * Provides the shared screen for a game category: a title bar, a tab strip bound to a pager of
 * pages the subclass supplies, and a filter popup built from tags fetched for the game type.
 * Subclasses supply the type, title and pages. onActivityCreated wires the buttons, requests the
 * filter tags and sets up the pager, in that order. Pages registered as listeners receive the four
 * chosen tags when the user confirms the popup. Pending choices live in tempTags and committed
 * ones in selectTags, and choseTemp decides which of them the grids highlight.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.FilterModel;
import com.zenverex.bigeyes.models.entitys.Filter;
import com.zenverex.bigeyes.ui.adapters.CommonFragmentAdapter;
import com.zenverex.bigeyes.ui.adapters.CommonViewAdapter;
import com.zenverex.bigeyes.ui.views.TabLayout;
import com.zenverex.sdk.appstore.API;
import com.zenverex.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGameListFragment extends BaseFragment {

	private View btnBack, btnTag,anchor;
	private TextView tvTitle;
	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private PopupWindow popupWindow;
	/**
	 * Filled while getContentFragment runs; null and duplicate listeners are ignored.
	 */
	private List<OnTagSelectedChangedListener> listeners = new ArrayList<>();
	private int gameType;

	protected void registerOnTageSelectedChangedListener(OnTagSelectedChangedListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	protected boolean automaticInstanceField(View rootView) {
		btnBack = rootView.findViewById(R.id.btnBack);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		btnTag = rootView.findViewById(R.id.btnTag);
		anchor = rootView.findViewById(R.id.toolBar);

		mTabLayout = (TabLayout) rootView.findViewById(R.id.mTabLayout);
		mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			BaseActivity activity) {
		// Cached before initFilterPop, which sends it with the tag request.
		gameType = getGameType();
		tvTitle.setText(getGameTitle());
		initButtonActions();
		initFilterPop();
		initContentFragment();
	}

	private void initContentFragment() {
		CommonFragmentAdapter commonFragmentAdapter = new CommonFragmentAdapter(
				getChildFragmentManager(), getPageTitle(),getContentFragment());
		mViewPager.setAdapter(commonFragmentAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void initFilterPop() {
		// The popup is built only when this request succeeds; until then the tag button does
		// nothing.
		API.getGameFilterTags(get(), gameType, new HttpResponseCallback<FilterModel>() {

            @Override
            public void onSuccessful(FilterModel data) {
                initPopWindow(data);
            }

            @Override
            public void onFailed(Exception exception, int code) {
				Log.e("BaseGameListFragment",exception.getLocalizedMessage() + " \t code =" + code);
            }
        });
	}

	private void initPopWindow(final FilterModel data) {
		// Built once. Later calls are ignored, and so is a null model.
		if (popupWindow == null && data != null) {
			View view = View.inflate(getActivity(), R.layout.pop_filter, null);

			view.findViewById(R.id.btnSelectedOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies all four pending slots into the committed ones, then notifies every
					// listener with them in filter order.
					for (int i = 0; i < selectTags.length; i++) {
						selectTags[i] = tempTags[i];
					}
					for (OnTagSelectedChangedListener listener : listeners) {
						listener.onTagSelectedChange(selectTags[0],selectTags[1],selectTags[2],selectTags[3]);
					}
					closePopWindow();
				}
			});
			// Tapping the root view closes the popup without committing, and pending picks stay in
			// tempTags.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow();
				}
			});

			LinearLayout mContentView = (LinearLayout) view.findViewById(R.id.mContentView);

			// Each group name is used both to read the matching field of the model and to look up
			// a string resource of the same name for the title. A group that throws is skipped,
			// and its index still keeps its slot in the tag arrays.
			for (int i = 0; i < filters.length; i++) {
				try {
					addFilterTagGrid((List<Filter>) getValueFromFiledName(data, filters[i]), getString(ResourceUtil.getStringId(get(), filters[i])), mContentView,i);
				} catch (Exception e) {
				}
			}


			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// Resets the flag so the next opening highlights the committed tags rather than the
			// pending ones.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					choseTemp = false;
				}
			});
		}
	}

	/**
	 * Indexes 0 to 3 follow the order of filters and of the listener's parameters: emulator,
	 * category, platform, mode.
	 */
	String[] selectTags = {"","","",""};
	String[] tempTags = {"","","",""};
	/**
	 * True once a tag has been tapped since the popup last closed.
	 */
	boolean choseTemp = false;
	String[] filters = { "emulatorgroup", "categorygroup", "platformgroup", "modegroup" };

	private void addFilterTagGrid(List<Filter> datas,String title,LinearLayout contentView,final int pos){
		// Null or empty groups add no grid and leave their slots unchanged.
		if (datas != null && datas.size() > 0) {
			// Puts an entry for all first, which changes the list passed in.
			datas.add(0, new Filter(getString(R.string.all)));
			View view = LayoutInflater.from(get()).inflate(R.layout.pop_filter_item, null, false);
			TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
			tvTag.setText(title);
			GridView tagGridView = (GridView) view.findViewById(R.id.tagGridView);
			CommonViewAdapter<Filter> commonViewAdapter = new CommonViewAdapter<Filter>(get(), datas) {
				@Override
				public int getItemResource() {
					return R.layout.item_emu_type;
				}

				@Override
				public View getItemView(int position, View convertView, ViewHolder holder, final Filter filter) {
					TextView textView = (TextView) holder.getView(R.id.itemTag);
					textView.setText(filter.getName());
					// While choices are pending the grid highlights tempTags; otherwise it
					// highlights the committed selectTags.
					if (choseTemp) {
						if (filter.getId().equals(tempTags[pos])) {
							textView.setSelected(true);
						} else {
							textView.setSelected(false);
						}
					} else {
						if (filter.getId().equals(selectTags[pos])) {
							textView.setSelected(true);
						} else {
							textView.setSelected(false);
						}
					}

					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records the pick for this group only; the redraw then highlights it
							// from tempTags.
							tempTags[pos] = filter.getId();
							notifyDataSetChanged();
							choseTemp = true;
						}
					});
					return convertView;
				}
			};
			tagGridView.setAdapter(commonViewAdapter);
			contentView.addView(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public interface OnTagSelectedChangedListener{
		public void onTagSelectedChange(String emulatorTag,String categoryTag,String plantformTag,String modeTag);
	}

	private void initButtonActions() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(true);
			}
		});

		btnTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
	}

	private void showPopWindow(){
		if (popupWindow != null){
			popupWindow.showAsDropDown(anchor);
		}
	}

	private void closePopWindow(){
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}

	@Override
	public int getContentViewResID() {
		return R.layout.fragment_game_list;
	}

	/**
	 * Numeric category sent with the tag request.
	 */
	public abstract int getGameType();

	public abstract String getGameTitle();

	/**
	 * Defaults to two titles, hot and update, which go to the pager adapter together with the
	 * subclass pages.
	 */
	public String[] getPageTitle(){
		return new String[] { getString(R.string.hot),getString(R.string.status_update) };
	}

	/**
	 * Called once during onActivityCreated; pages registered here become filter listeners.
	 */
	public abstract Fragment[] getContentFragment();

}
