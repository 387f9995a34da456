/*
 * Shows a product list under three dropdown filter tabs, for loan type, loan limit and loan days,
 * and rebuilds the list whenever an option is picked. Tapping a tab opens an option list behind a
 * mask. Picking an option stores its index, writes its text into the tab title and calls
 * applyFilter, which swaps in a new ProductListFragment whose arguments carry the type code and
 * the min and max bounds. Type options are built locally. Limit and days options come from
 * getProductCondition, which is fetched at start and fetched again when a tab opens while either
 * list is still empty. Per-tab state lives in parallel arrays indexed 0 to 2, and currentTab names
 * the tab whose options are on screen.
 */
package com.melsaria.luckykoi.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.LoanFilterAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.LoanConEntity;
import com.melsaria.luckykoi.entity.LoanFilterEntity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.TitleBarHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterFragment extends BaseFragment {
    private TitleBarHolder titleHolder;

    /**
     * Index 0 is the type tab, 1 the limit tab and 2 the days tab; llIds, tvIds and imgIds are
     * parallel by that index.
     */
    private int[] llIds = {R.id.ll_tab1, R.id.ll_tab2, R.id.ll_tab3};
    private LinearLayout[] llLayouts = new LinearLayout[llIds.length];

    private int[] tvIds = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};
    private TextView[] tvTexts = new TextView[tvIds.length];

    private int[] imgIds = {R.id.img_tab1, R.id.img_tab2, R.id.img_tab3};
    private ImageView[] imgIcons = new ImageView[imgIds.length];
    /**
     * "up" means the tab's option list is open and "down" that it is closed; all three start
     * closed.
     */
    private String[] llStates = {"down", "down", "down"};

    private ImageView maskView;
    private RecyclerView filterRecycler;
    private LoanFilterAdapter filterAdapter;
    /**
     * Set by showFilterList and read by the option click and the mask, which both act on whichever
     * tab was opened last.
     */
    private int currentTab;

    /**
     * Current text of each tab. showFilterList compares option texts with it to mark the chosen
     * option.
     */
    private String[] tabTitles;
    private Fragment listFragment;

    private List<LoanFilterEntity> typeFilters = new ArrayList<>();
    private List<LoanFilterEntity> limitFilters = new ArrayList<>();
    private List<LoanFilterEntity> dayFilters = new ArrayList<>();

    /**
     * Indexes into typeFilters, limitFilters and dayFilters; index 0 in each list is the entry for
     * no restriction.
     */
    private int selectedType = 0;
    private int selectedLimit = 0;
    private int selectedDays = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        initViews(view);
        setupTitle();
        setupListeners();
        return view;
    }

    /**
     * 根据筛选条件改变产品列表
     */
    private void applyFilter(String limitMin, String limitMax, String daysMin, String daysMax) {
        // The previous list fragment is hidden, not removed, and a fresh one with the new
        // arguments is added to the same container.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (listFragment != null) {
            ft.hide(listFragment);
        } else {
            listFragment = null;
        }
        listFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // The type code is "", "1" or "2" from typeFilters; the four bounds are the strings built
        // by the caller.
        bundle.putString("type", typeFilters.get(selectedType).getType());
        bundle.putString("a_min", limitMin);
        bundle.putString("a_max", limitMax);
        bundle.putString("d_min", daysMin);
        bundle.putString("d_max", daysMax);
        listFragment.setArguments(bundle);
        ft.add(R.id.fl_product_container, listFragment);
        ft.commit();
    }

    private void setupTitle() {
        titleHolder.titleLayout.setBackgroundResource(R.drawable.bg_public_title);
        titleHolder.titleText.setText(getString(R.string.product_title));
        titleHolder.titleText.setTextColor(getHostActivity().getResources().getColor(R.color.white));

        // The "type" argument may preselect the type tab. "more" keeps the default titles and
        // index 0, while a loan type text becomes the first tab title and picks index 1 or 2 when
        // it matches one of the two loan type strings.
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.getString("type").equals("more")) {
                tabTitles = new String[]{getString(R.string.product_tab1), getString(R.string.product_tab2), getString(R.string.product_tab3)};
                selectedType = 0;
            } else {
                tabTitles = new String[]{bundle.getString("type"), getString(R.string.product_tab2), getString(R.string.product_tab3)};
                // A text that matches neither loan type still becomes the title, but selectedType
                // is not changed.
                if (bundle.get("type").equals(getString(R.string.product_loan_type1))) {
                    selectedType = 1;
                } else if (bundle.get("type").equals(getString(R.string.product_loan_type2))) {
                    selectedType = 2;
                }
            }
        } else {
            tabTitles = new String[]{getString(R.string.product_tab1), getString(R.string.product_tab2), getString(R.string.product_tab3)};
        }


        for (int i = 0; i < tvIds.length; i++) {
            tvTexts[i].setText(tabTitles[i]);
        }

        // typeFilters must be filled before applyFilter, which reads
        // typeFilters.get(selectedType).
        initTypeFilters();
        loadFilterOptions();
        // The first list is built with the preselected type and no limit or day bounds.
        applyFilter("", "", "", "");
    }

    private void setupListeners() {

        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String limitMin = "";
                String limitMax = "";
                String daysMin = "";
                String daysMax = "";
                // currentTab tells which list the tapped position indexes; only that tab's
                // selection and title change.
                if (currentTab == 0) {
                    selectedType = position;
                    tabTitles[currentTab] = typeFilters.get(position).getDesc();
                } else if (currentTab == 1) {
                    selectedLimit = position;
                    tabTitles[currentTab] = limitFilters.get(position).getDesc();
                } else {
                    selectedDays = position;
                    tabTitles[currentTab] = dayFilters.get(position).getDesc();
                }
                tvTexts[currentTab].setText(tabTitles[currentTab]);
                tvTexts[currentTab].setTextColor(getHostActivity().getResources().getColor(R.color.gray99));
                imgIcons[currentTab].setImageResource(R.mipmap.arrow_down_gray);
                llStates[currentTab] = "down";

                // A bound of 0 is sent as an empty string and any other value as its decimal text;
                // for example, a limit entry with min 0 and max 5000 gives a_min "" and a_max
                // "5000". These lookups rely on both server lists being loaded, and a tab's
                // options only appear once they are.
                limitMin = limitFilters.get(selectedLimit).getMin() == 0 ? "" : limitFilters.get(selectedLimit).getMin() + "";
                limitMax = limitFilters.get(selectedLimit).getMax() == 0 ? "" : limitFilters.get(selectedLimit).getMax() + "";

                daysMin = dayFilters.get(selectedDays).getMin() == 0 ? "" : dayFilters.get(selectedDays).getMin() + "";
                daysMax = dayFilters.get(selectedDays).getMax() == 0 ? "" : dayFilters.get(selectedDays).getMax() + "";
                applyFilter(limitMin, limitMax, daysMin, daysMax);

                // The dropdown closes after the new list fragment is committed.
                maskView.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mask closes the open tab without changing any selection.
                tvTexts[currentTab].setTextColor(getHostActivity().getResources().getColor(R.color.gray99));
                imgIcons[currentTab].setImageResource(R.mipmap.arrow_down_gray);
                llStates[currentTab] = "down";
                maskView.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
            }
        });
    }

    private void initTypeFilters() {

        // The order must match the indices setupTitle assigns: 1 for loan type 1 and 2 for loan
        // type 2. A new view starts the list again.
        typeFilters.clear();
        typeFilters.add(new LoanFilterEntity("", getString(R.string.product_tab1)));
        typeFilters.add(new LoanFilterEntity("1", getString(R.string.product_loan_type1)));
        typeFilters.add(new LoanFilterEntity("2", getString(R.string.product_loan_type2)));
    }

    private void loadFilterOptions() {
        // On failure the lists stay empty, and the next tab open fetches them through
        // loadFiltersAndShow.
        subscribe(apiService.getProductCondition(), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(baseResponse.getData());
                LoanConEntity entity = gson.fromJson(json, LoanConEntity.class);

                limitFilters = entity.getLoanLimitVOList();
                // An entry with bounds 0 and 0 is put first so that index 0 means no restriction;
                // the server's entry i moves to index i + 1.
                limitFilters.add(0, new LoanFilterEntity(0L, 0L, ProductFilterFragment.this.getString(R.string.product_tab2)));

                dayFilters = entity.getLoanDaysVOList();
                dayFilters.add(0, new LoanFilterEntity(0L, 0L, ProductFilterFragment.this.getString(R.string.product_tab3)));
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void initViews(View view) {
        titleHolder = new TitleBarHolder(view);
        for (int i = 0; i < llIds.length; i++) {
            llLayouts[i] = view.findViewById(llIds[i]);
            // Each tab gets its own listener holding its index.
            llLayouts[i].setOnClickListener(new TabClickListener(i));
            tvTexts[i] = view.findViewById(tvIds[i]);
            imgIcons[i] = view.findViewById(imgIds[i]);
        }

        maskView = view.findViewById(R.id.view_product);
        filterRecycler = view.findViewById(R.id.rv_product);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        filterRecycler.addItemDecoration(new DividerDecoration
                .DividerBuilder(getHostActivity())
                .color(getHostActivity().getResources().getColor(R.color.grayF3))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        filterAdapter = new LoanFilterAdapter();
        filterRecycler.setAdapter(filterAdapter);
    }

    private class TabClickListener implements View.OnClickListener {
        int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tapped tab toggles and every other tab is reset to closed, so at most one tab is
            // marked open.
            for (int i = 0; i < llIds.length; i++) {
                if (i == position) {

                    if (llStates[i].equals("down")) {
                        tvTexts[i].setTextColor(getHostActivity().getResources().getColor(R.color.product_tab_color));
                        imgIcons[i].setImageResource(R.mipmap.arrow_up_red);
                        llStates[i] = "up";

                        // Options open at once only when both server lists are loaded, for every
                        // tab including the local type tab; otherwise they are fetched first.
                        if (limitFilters.size() != 0 && dayFilters.size() != 0) {
                            maskView.setVisibility(View.VISIBLE);
                            filterRecycler.setVisibility(View.VISIBLE);
                            showFilterList(position);
                        } else {
                            loadFiltersAndShow(position);
                        }

                    } else {
                        tvTexts[i].setTextColor(getHostActivity().getResources().getColor(R.color.gray99));
                        imgIcons[i].setImageResource(R.mipmap.arrow_down_gray);
                        llStates[i] = "down";

                        // Closing the tapped tab hides the mask and the option list. Switching
                        // from one open tab to another leaves both visible and only swaps the
                        // data.
                        maskView.setVisibility(View.GONE);
                        filterRecycler.setVisibility(View.GONE);
                    }

                } else {
                    tvTexts[i].setTextColor(getHostActivity().getResources().getColor(R.color.gray99));
                    imgIcons[i].setImageResource(R.mipmap.arrow_down_gray);
                    llStates[i] = "down";
                }
            }
        }
    }

    /**
     * 加载筛选条件并展开
     */
    private void loadFiltersAndShow(int position) {
        // The tab is already marked "up" when this starts, so its list opens once the data
        // arrives.
        subscribe(apiService.getProductCondition(), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(baseResponse.getData());
                LoanConEntity entity = gson.fromJson(json, LoanConEntity.class);

                // Same parsing as loadFilterOptions, including the index-0 entry; the results
                // replace any lists loaded earlier.
                limitFilters = entity.getLoanLimitVOList();
                limitFilters.add(0, new LoanFilterEntity(0L, 0L, ProductFilterFragment.this.getString(R.string.product_tab2)));

                dayFilters = entity.getLoanDaysVOList();
                dayFilters.add(0, new LoanFilterEntity(0L, 0L, ProductFilterFragment.this.getString(R.string.product_tab3)));

                maskView.setVisibility(View.VISIBLE);
                filterRecycler.setVisibility(View.VISIBLE);
                showFilterList(position);
            }

            @Override
            public void onFailure(String error) {
                // The tab closes again, so the next tap fetches again.
                tvTexts[position].setTextColor(getHostActivity().getResources().getColor(R.color.gray99));
                imgIcons[position].setImageResource(R.mipmap.arrow_down_gray);
                llStates[position] = "down";
            }
        });
    }

    /**
     * 显示过滤条件列表
     */
    private void showFilterList(int tabId) {
        // Records the tab first, so a later option tap or mask tap acts on this tab.
        currentTab = tabId;
        // The source list is copied, so replacing index 0 for display leaves the stored entry
        // untouched. Entries after index 0 are the same objects, so their selected flags change in
        // the stored lists too.
        List<LoanFilterEntity> oriData = new ArrayList<>();

        if (tabId == 0) {
            oriData.addAll(typeFilters);
        } else if (tabId == 1) {
            oriData.addAll(limitFilters);
        } else {
            oriData.addAll(dayFilters);
        }
        for (int j = 0; j < oriData.size(); j++) {
            if (j == 0) {
                // Row 0 shows the tv_product_all text instead of the tab-specific label, so it is
                // marked only when the tab title equals that text.
                oriData.set(0, new LoanFilterEntity(0L, 0L, getString(R.string.tv_product_all)));
            }
            // The chosen option is found by text, not by index: an option is marked when its desc
            // equals the tab's current title.
            if (oriData.get(j).getDesc().equals(tabTitles[tabId])) {
                oriData.get(j).setSelected(true);
            } else {
                oriData.get(j).setSelected(false);
            }
        }
        filterAdapter.setNewData(oriData);
    }
}
