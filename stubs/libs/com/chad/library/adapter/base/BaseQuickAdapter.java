// Stand-in for the unserved list adapter helper library: a RecyclerView adapter over a data list
// with one row layout, header views on top, an empty view while there is no data and a load-more
// row at the end; item and child clicks report the position in the data. Written from this app's
// calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_SECTION_HEAD = 1;
    private static final int TYPE_HEADER = -1, TYPE_EMPTY = -2, TYPE_LOAD_MORE = -3;
    private static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private LinearLayout headerLayout;
    private View emptyView;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private int loadState = LOAD_IDLE;
    private boolean endGone;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    /** Row type of the data row at dataPos; the section adapter adds head rows. */
    protected int getDataItemType(int dataPos) {
        return TYPE_ITEM;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    protected void bindData(BaseViewHolder helper, int viewType, T item) {
        convert(helper, item);
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows this list (kept, not copied) and resets the load-more state. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        notifyDataSetChanged();
    }

    /** This page is in; the next showing of the load-more row asks for another. */
    public void loadMoreComplete() {
        setLoadState(LOAD_IDLE);
    }

    /** No further pages; gone hides the row, otherwise it says so. */
    public void loadMoreEnd(boolean gone) {
        endGone = gone;
        setLoadState(LOAD_END);
    }

    /** The page failed; a tap on the row asks again. */
    public void loadMoreFail() {
        setLoadState(LOAD_FAIL);
    }

    private void setLoadState(int state) {
        loadState = state;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayout == null ? 0 : 1;
    }

    private boolean showEmpty() {
        return mData.isEmpty() && emptyView != null;
    }

    private boolean showLoadMore() {
        return loadMoreListener != null && loadMoreEnabled && !mData.isEmpty()
                && !(loadState == LOAD_END && endGone);
    }

    @Override
    public int getItemCount() {
        return headerCount() + (showEmpty() ? 1 : mData.size()) + (showLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        int dataPos = position - headerCount();
        if (showEmpty()) return TYPE_EMPTY;
        if (dataPos < mData.size()) return getDataItemType(dataPos);
        return TYPE_LOAD_MORE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER) return new BaseViewHolder(detached(headerLayout));
        if (viewType == TYPE_EMPTY) return new BaseViewHolder(detached(emptyView));
        if (viewType == TYPE_LOAD_MORE) {
            TextView row = new TextView(mContext);
            row.setGravity(Gravity.CENTER);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadState == LOAD_FAIL) {
                        requestMore();
                        notifyDataSetChanged();
                    }
                }
            });
            return new BaseViewHolder(row);
        }
        final BaseViewHolder holder = new BaseViewHolder(
                LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        holder.adapter = this;
        if (viewType == TYPE_ITEM || viewType == TYPE_SECTION_HEAD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition() - headerCount();
                    if (itemClickListener != null && pos >= 0 && pos < mData.size())
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                }
            });
        }
        return holder;
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) return;
        if (viewType == TYPE_LOAD_MORE) {
            if (loadState == LOAD_IDLE) requestMore();
            showLoadState((TextView) holder.itemView);
            return;
        }
        bindData(holder, viewType, mData.get(position - headerCount()));
    }

    private void showLoadState(TextView row) {
        row.setText(loadState == LOAD_FAIL ? "加载失败，点击重试" : loadState == LOAD_END ? "没有更多了" : "加载中...");
    }

    /** Marks the row loading and asks the listener once the current layout pass is over. */
    private void requestMore() {
        loadState = LOAD_LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadState == LOAD_LOADING && loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    void childClicked(BaseViewHolder holder, View view) {
        int pos = holder.getAdapterPosition() - headerCount();
        if (childClickListener != null && pos >= 0 && pos < mData.size())
            childClickListener.onItemChildClick(this, view, pos);
    }
}
