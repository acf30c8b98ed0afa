/*
 * Search screen: it shows saved search history and hot keywords as tappable tags, runs keyword
 * searches against the app store API, and lists the results in a paged grid with pull-to-refresh
 * and load-more. onActivityCreated wires the buttons and adapters and loads the tags. It then
 * either searches at once with the key from its arguments or shows the input panel. search(), the
 * refresh listener and loadMore share currentSearchKey, currentPageIndex and tag. A page of 24 or
 * more results advances the page index, and a shorter page marks loading complete. Searches
 * outside keyword mode move their key to the front of a history list that is saved under KEY.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.powyin.scroll.widget.SwipeRefresh;
import com.zenverex.bigeyes.ObjectCacheManager;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.DownloadInject;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.app.net.ResponseDataNullException;
import com.zenverex.bigeyes.models.GameListModel;
import com.zenverex.bigeyes.models.entitys.HotKey;
import com.zenverex.bigeyes.ui.adapters.CommonViewAdapter;
import com.zenverex.bigeyes.ui.adapters.DownloadListAdapter;
import com.zenverex.sdk.appstore.API;

import java.io.Serializable;
import java.util.List;

@DownloadInject
public class SearchFragment extends BaseFragment {

    /**
     * Cache key under which the history list is read, saved and cleaned through
     * ObjectCacheManager.
     */
    private final static String KEY = "search_history_keys";

    @ViewInject(id = R.id.myTagLayout)
    private View myTagLayout;

    @ViewInject(id = R.id.searchLayout)
    private View searchLayout;

    @ViewInject(id = R.id.editInput)
    EditText editInput;

    @ViewInject(id = R.id.keysGridView)
    private GridView keysGridView;

    @ViewInject(id = R.id.btnSearch)
    private View btnSearch;

    @ViewInject(id = R.id.searchHeader)
    private View searchHeader;

    @ViewInject(id = R.id.searchClean)
    private View searchClean;

    @ViewInject(id = R.id.btnClean)
    private View btnClean;

    @ViewInject(id = R.id.btnBack)
    private View btnBack;

    @ViewInject(id = R.id.tagGridView)
    private GridView tagGridView;

    @ViewInject(id = R.id.mGridView)
    private GridView mGridView;

    @ViewInject(id = R.id.mSwipeRefresh)
    private SwipeRefresh mSwipeRefresh;

    /**
     * Backs tagGridView with recent keys as plain strings; it is filled from the cache in init and
     * reordered after each successful search.
     */
    private CommonViewAdapter<String> historyAdapter;
    /**
     * Backs keysGridView with hot keywords fetched in init.
     */
    private CommonViewAdapter<HotKey> hotKeysAdapter;
    /**
     * Backs the results grid mGridView; each search, refresh or load-more writes into it.
     */
    private DownloadListAdapter commonViewAdapter;

    InputMethodManager inputMethodManager;

    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;

    /**
     * When true, the fragment opened straight into a result view: the header and input panel are
     * hidden, and successful searches are not recorded in history.
     */
    boolean isKeyWord = false;
    /**
     * Extra filter sent with every keyword request from search, refresh and loadMore.
     */
    private String tag = null;

    /**
     * Opens the screen with no arguments, so the user starts from the input panel.
     */
    public static void start(BaseActivity activity) {
        activity.gotoCommonActivity(SearchFragment.class, null);
    }

    /**
     * For example, start(activity, "racing", true, t) opens a titled result list for "racing"
     * filtered by t, with no search box.
     */
    public static void start(BaseActivity activity, String key, boolean isKeyWord, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putBoolean("isKeyWord", isKeyWord);
        bundle.putString("tag", tag);
        activity.gotoCommonActivity(SearchFragment.class, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity activity) {
        // Both search triggers call isActive on this manager, so it must be set before any click
        // or key event.
        inputMethodManager = (InputMethodManager) get().getSystemService(Context.INPUT_METHOD_SERVICE);
        initButtonAcitons();
        // Must run before init, because init adds items to historyAdapter and hotKeysAdapter,
        // which are created here.
        initGridViews();
        init();

        String key = getArguments().getString("key");
        isKeyWord = getArguments().getBoolean("isKeyWord");
        tag = getArguments().getString("tag");

        // A non-empty key searches immediately; an empty one shows the header and tag panel and
        // hides the results.
        if(!TextUtils.isEmpty(key)) {
            if(isKeyWord) {
                searchHeader.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                mSwipeRefresh.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(key);
            // Setting the text fires afterTextChanged, which shows searchClean because the text is
            // non-empty.
            editInput.setText(key);
            editInput.setSelection(key.length());
            search(key);
        } else {
            searchHeader.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            mSwipeRefresh.setVisibility(View.GONE);
        }
    }

    private void init() {
        // 搜索记录
        List<String> keys = (List<String> ) ObjectCacheManager.getAnyWay(get(), KEY);
        // The cache yields null when no history was ever saved.
        if(keys != null) {
            historyAdapter.addAll(keys);
        }

        // There is no else branch, so with no history the layout keeps the visibility given in the
        // layout file.
        if(historyAdapter.getCount() > 0) {
            myTagLayout.setVisibility(View.VISIBLE);
        }

        // 热门搜索
        API.getHotKeyWords(get(), new HttpResponseCallback<List<HotKey>>() {
            @Override
            public void onSuccessful(final List<HotKey> data) {
                hotKeysAdapter.addAll(data);
            }

            @Override
            public void onFailed(Exception e, int code) {

            }
        });
    }

    /**
     * The empty string means no active search. It is reset after a failed search, by the clear
     * button and on emptied input, so the same word can be searched again.
     */
    private String currentSearchKey = "";
    /**
     * Page number for the next request, counted from 1.
     */
    private int currentPageIndex = 1;
    final void search(String key) {
        // A repeat search for the current key is ignored. Tapping the tag "mario" twice sends only
        // one request.
        if(currentSearchKey.trim().equals(key)) {
            return;
        }
        currentSearchKey = key;
        currentPageIndex =  1;
        // Re-enables load-more for the new key, since the previous key may have marked the list
        // complete.
        mSwipeRefresh.setIsLoadComplete(false);

        showBusyStatus();
        API.getGameListByKeyWord(get(), currentPageIndex, currentSearchKey, tag, new HttpResponseCallback<GameListModel>() {
            @Override
            public void onSuccessful(final GameListModel data) {
                // An empty result only shows a notice; the grid is still replaced and the key
                // still enters history.
                if(data.getGamelist().size() < 1) {
                    Toast.makeText(get(), R.string.search_no_data, Toast.LENGTH_LONG).show();
                }
                if(searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                }
                if(mSwipeRefresh.getVisibility() == View.GONE) {
                    mSwipeRefresh.setVisibility(View.VISIBLE);
                }
                // A full page of 24 implies more may follow. With 24 results the index becomes 2
                // and the next loadMore asks for page 2; with 10 results the list is marked
                // complete and the index stays at 1.
                if(data.getGamelist().size() < 24) {
                    mSwipeRefresh.setIsLoadComplete(true);
                } else {
                    currentPageIndex ++;
                }

                // Only searches made from this screen's input or tags are remembered; keyword-mode
                // searches are not.
                if(!isKeyWord) {
                    if(!historyAdapter.contains(currentSearchKey)) {
                        // With nine or more entries, the last (oldest) one is dropped before the
                        // new key is added at the front, so the count does not grow past that
                        // size.
                        if(historyAdapter.getCount() >= 9) {
                            historyAdapter.removeWithoutRefresh(historyAdapter.getCount() - 1);
                        }
                        historyAdapter.add(0, currentSearchKey);
                        if (myTagLayout.getVisibility() == View.GONE) {
                            myTagLayout.setVisibility(View.VISIBLE);
                        }

                        ObjectCacheManager.save(get(), (Serializable) historyAdapter.getAll(), KEY);
                    } else {
                        // An existing key is moved to the front instead of duplicated, and the
                        // reordered list is saved again.
                        historyAdapter.removeWithoutRefresh(currentSearchKey);
                        historyAdapter.add(0, currentSearchKey);
                        ObjectCacheManager.save(get(), (Serializable) historyAdapter.getAll(), KEY);
                    }
                }

                // Page one replaces whatever the grid showed for the previous key.
                commonViewAdapter.clearWithNoRefresh();
                commonViewAdapter.addAll(data.getGamelist());
                cancelBusyStatus();
            }

            @Override
            public void onFailed(Exception e, int code) {
                // A ResponseDataNullException gets a "not found" message; any other failure gets
                // the generic load-failed notice.
                if(e instanceof ResponseDataNullException) {
                    Toast.makeText(get(), R.string.game_no_found, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
                // Clearing the key lets the user retry the same word, which the guard in search
                // would otherwise ignore.
                currentSearchKey = "";
                cancelBusyStatus();
            }
        });

    }

    /**
     * Set while a load-more request is in flight, so repeated onLoading calls do not fetch the
     * same page twice. It is cleared on both success and failure.
     */
    boolean isLoading = false;

    /**
     * Appends the page at currentPageIndex for the current key and tag. The index moves only on
     * success, so a failed page is requested again next time.
     */
    private void loadMore() {
        if(isLoading) {
            return;
        }
        isLoading = true;
        API.getGameListByKeyWord(get(), currentPageIndex, currentSearchKey, tag, new HttpResponseCallback<GameListModel>() {
            @Override
            public void onSuccessful(GameListModel data) {
                commonViewAdapter.addAll(data.getGamelist());
                mSwipeRefresh.hiddenLoadMore();
                if(data.getGamelist().size() < 24) {
                    mSwipeRefresh.setIsLoadComplete(true);
                } else {
                    currentPageIndex ++;
                }
                isLoading = false;
            }

            @Override
            public void onFailed(Exception e, int code) {
                mSwipeRefresh.hiddenLoadMore();
                isLoading = false;
            }
        });

    }

    /**
     * Builds the two tag adapters, the results adapter and the refresh and load-more listener for
     * the results grid.
     */
    private void initGridViews() {
        historyAdapter = new CommonViewAdapter<String>(get(), null) {
            @Override
            public int getItemResource() {
                return R.layout.item_emu_type;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder, final String s) {
                TextView textView = (TextView) holder.getView(R.id.itemTag);
                textView.setText(s);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInput.setText(s);
                        editInput.setSelection(s.length());
                        search(s);
                    }
                });
                return convertView;
            }
        };
        tagGridView.setAdapter(historyAdapter);

        hotKeysAdapter = new CommonViewAdapter<HotKey>(get(), null) {
            @Override
            public int getItemResource() {
                return R.layout.item_emu_type;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder, final HotKey s) {
                TextView textView = (TextView) holder.getView(R.id.itemTag);
                textView.setText(s.getWord());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInput.setText(s.getWord());
                        editInput.setSelection(s.getWord().length());
                        search(s.getWord());
                    }
                });
                return convertView;
            }
        };
        keysGridView.setAdapter(hotKeysAdapter);

        commonViewAdapter = new DownloadListAdapter(get(), null, hashCode());
        mGridView.setAdapter(commonViewAdapter);

        // Pull-to-refresh reloads page 1 for the current key and tag and replaces the list.
        // Load-more goes through loadMore.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The index restarts at 1 so the grid is rebuilt from the first page; a full first
                // page then advances it to 2.
                currentPageIndex = 1;
                API.getGameListByKeyWord(get(), currentPageIndex, currentSearchKey, tag, new HttpResponseCallback<GameListModel>() {
                    @Override
                    public void onSuccessful(GameListModel data) {
                        if(data.getGamelist().size() < 1) {
                            Toast.makeText(get(), R.string.search_no_data, Toast.LENGTH_SHORT).show();
                        }
                        commonViewAdapter.removeAllWithoutRefresh();
                        commonViewAdapter.addAll(data.getGamelist());
                        mSwipeRefresh.finishRefresh();

                        if(data.getGamelist().size() < 24) {
                            mSwipeRefresh.setIsLoadComplete(true);
                        } else {
                            currentPageIndex ++;
                        }
                    }

                    @Override
                    public void onFailed(Exception e, int code) {
                        mSwipeRefresh.finishRefresh();
                        Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoading() {
                loadMore();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initButtonAcitons() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before searching so the results are not covered.
                if(inputMethodManager.isActive()){
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                // The text is trimmed, so whitespace-only input counts as empty. It shows the hint
                // and clears the field, and the watcher then hides the results and shows the tag
                // panel.
                String key = editInput.getText().toString().trim();
                if(TextUtils.isEmpty(key)) {
                    Toast.makeText(get(), getString(R.string.input_hint), 0).show();
                    editInput.requestFocus();
                    editInput.setText("");
                } else {
                    search(key);
                }
            }
        });

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the history both on screen and in the cache, then hides the history
                // layout.
                historyAdapter.clear();
                ObjectCacheManager.clean(get(), KEY);

                if(myTagLayout.getVisibility() == View.VISIBLE) {
                    myTagLayout.setVisibility(View.GONE);
                }
            }
        });

        searchClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is reset before the text is cleared, so searching the same word again is
                // not ignored.
                currentSearchKey = "";

                editInput.setText("");
            }
        });

        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty text resets the search key, hides the results, shows the tag panel and hides
            // the clear button. Any text shows the clear button.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() <= 0) {
                    currentSearchKey = "";

                    if(mSwipeRefresh.getVisibility() == View.VISIBLE) {
                        mSwipeRefresh.setVisibility(View.GONE);
                    }

                    if(searchLayout.getVisibility() == View.GONE) {
                        searchLayout.setVisibility(View.VISIBLE);
                    }

                    if(searchClean.getVisibility() == View.VISIBLE) {
                        searchClean.setVisibility(View.GONE);
                    }
                } else {
                    if(searchClean.getVisibility() == View.GONE) {
                        searchClean.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        editInput.setOnKeyListener(new View.OnKeyListener() { // 按键监听
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches, so the key-up of the same press does not
                // start a second search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下enter键就隐藏键盘，搜索。
                    if(inputMethodManager.isActive()){
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    String key = editInput.getText().toString().trim();
                    if(TextUtils.isEmpty(key)) {
                        Toast.makeText(get(), getString(R.string.input_hint), 0).show();
                        editInput.requestFocus();
                        editInput.setText("");
                        // Returning false leaves the key event unconsumed for empty input; a
                        // started search returns true to consume it.
                        return false;
                    }

                    search(key);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getContentViewResID() {
        return R.layout.fragment_search;
    }
}
