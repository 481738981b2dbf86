/*
 * Shows a title view that opens a drop-down list of string-map items. Tapping the title calls the
 * Click listener, whose boolean result decides whether a closed list may open; if the list is
 * already showing, the tap just closes it. The list is rebuilt from the current hashMaps on every
 * open and shows each map's item value. Choosing an entry makes its item the title, stores the
 * whole map as the title view's tag, closes the popup and passes the map's hasSubClass value to
 * Click.onClick(String). Search.search() is then called only when that value is the string false.
 */
package com.garsavel.youer.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PullDownMenu extends LinearLayout {
    private TextView tvPullDown;
    private List<HashMap<String, String>> hashMaps;
    private PopupWindow popupWindow;
    private ListView listView;
    private View viewList;
    private SimpleAdapter simpleAdapter;
    private boolean needSearch;
    /**
     * Current title text. getTag returns it, so callers reading this view's tag get the title, not
     * an object set with setTag.
     */
    public String topTitle;
    private Search mSearch;
    private Click mClick;

    public PullDownMenu(Context context) {
        super(context);
        init();
    }

    public PullDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PullDownMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated without a parent and then added with match-parent parameters, so the layout
        // fills this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pull_down_menu_layout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
        tvPullDown = (TextView) findViewById(R.id.tvPullDown);
        hashMaps = new ArrayList<>();
        tvPullDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    /**
     * Nothing happens without a Click listener. onClick() is called on every tap, including the
     * one that closes the list, where its result is ignored.
     */
    private void click() {
        if (mClick != null) {
            boolean result = mClick.onClick();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                if (!result) {
                    return;
                }

                // A new view, adapter and popup are built on each open, so a list passed to
                // setData takes effect at the next open.
                viewList = LayoutInflater.from(getContext()).inflate(R.layout.pop_menulist, null);
                listView = (ListView) viewList.findViewById(R.id.menulist);
                simpleAdapter = new SimpleAdapter(getContext(), hashMaps, R.layout.pop_menuitem, new String[]{"item"}, new int[]{R.id.menuitem});
                listView.setAdapter(simpleAdapter);
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> itemHashMap = (HashMap<String, String>) parent.getItemAtPosition(position);
                        String item = itemHashMap.get("item");
                        // hasSubClass is read as a string. A missing key gives null, which never
                        // triggers a search.
                        String hasChild = itemHashMap.get("hasSubClass");
                        topTitle = item;
                        tvPullDown.setText(item);
                        // The selected map is stored on the inner title view, separate from this
                        // view's overridden getTag.
                        tvPullDown.setTag(itemHashMap);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (mClick != null) {
                            mClick.onClick(hasChild);
                        }

                        if (mSearch != null) {
                            if ("false".equals(hasChild)) {
                                mSearch.search();
                            }
                        }
                    }
                });
                // The popup is as wide as the title view and as tall as its content.
                popupWindow = new PopupWindow(viewList, tvPullDown.getWidth(), LayoutParams.WRAP_CONTENT);

                // A transparent background is set so that the outside-touchable and focusable
                // settings can dismiss the popup on an outside touch or the back key.
                ColorDrawable dw = new ColorDrawable(0x00000000);
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.update();

                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                tvPullDown.getBottom();
                popupWindow.showAsDropDown(tvPullDown, 0, 0);

                // A touch outside the window is consumed and closes the list; other touches pass
                // to the list normally.
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    public TextView getPullDown() {
        return tvPullDown;
    }

    public interface Search {
        void search();
    }

    public interface Click {

        boolean onClick();

        void onClick(String hasChild);
    }

    public void setSearchListen(Search search) {
        this.mSearch = search;
    }

    @Override
    public String getTag() {
        return topTitle;
    }

    /**
     * Replaces the item list and sets the title text. An open list keeps its old adapter until it
     * is closed and reopened.
     */
    public void setData(String topTitle, List<HashMap<String, String>> hashMaps, boolean needSearch) {
        this.hashMaps = hashMaps;
        this.topTitle = topTitle;
        this.needSearch = needSearch;
        tvPullDown.setText(this.topTitle);
    }

    /**
     * Swaps only the list reference. The title is left unchanged, and the new items appear on the
     * next open.
     */
    public void setData(List<HashMap<String, String>> hashMaps) {
        this.hashMaps = hashMaps;
    }


    public void setText(String topTitle, boolean needSearch) {
        this.topTitle = topTitle;
        tvPullDown.setText(this.topTitle);
        this.needSearch = needSearch;
    }

    /**
     * Refreshes the adapter from the most recent open. It reflects only changes made in place to
     * the list that adapter holds, and before the first open there is no adapter to refresh.
     */
    public void notifyAdapter() {
        if (simpleAdapter != null) {
            simpleAdapter.notifyDataSetChanged();
        }
    }

    public void setEms(int ems) {
        tvPullDown.setEms(ems);
    }

    public void setClick(Click click) {
        this.mClick = click;
    }

}
