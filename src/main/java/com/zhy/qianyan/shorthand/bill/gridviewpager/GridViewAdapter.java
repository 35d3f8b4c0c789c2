/*
 * Feeds one page of a shared list of bill types to a grid, so several grids, one for each page
 * index, can split the same list. Every position is offset by curIndex times pageSize before the
 * list is indexed. getView draws each type's name, an icon and a selection mask through a recycled
 * ViewHolder.
 */
package com.zhy.qianyan.shorthand.bill.gridviewpager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.greendao.QianBillType;
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader;

import java.util.List;

/**
 * gridview数据适配器
 * */
public class GridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<QianBillType> mData;
    private int curIndex;
    private int pageSize;


    public GridViewAdapter(Context context, List<QianBillType> data, int curIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.mData = data;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
    }


    @Override
    public int getCount() {
        // Full pages report pageSize and the last page reports the rest: with 23 types and
        // pageSize 10, page 0 gives 10 and page 2 gives 23 - 20 = 3.
        if(mData.size() <= (curIndex + 1) * pageSize) {
            return mData.size() - curIndex * pageSize;
        } else {
            return pageSize;
        }
    }

    @Override
    public QianBillType getItem(int position) {
        return mData.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the whole list, not in the page.
        return position + curIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A new cell is inflated only when no recycled view is passed in; otherwise the child
        // views cached in its tag are reused.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_bill_type, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv = convertView.findViewById(R.id.tv_cate);
            viewHolder.iv = convertView.findViewById(R.id.iv_cate);
            viewHolder.mask = convertView.findViewById(R.id.mask);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 初始化视图
        int pos = position + curIndex * pageSize;
        QianBillType data = mData.get(pos);
        viewHolder.tv.setText(data.getType_name());
        // The icon is chosen in this order: a local resource id when nonzero, else a nonempty URL
        // loaded through Glide, else the generic category icon.
        if(data.getIcon_res()!=0){
            viewHolder.iv.setImageResource(data.getIcon_res());
        }else if(data.getIcon_url()!=null && !data.getIcon_url().isEmpty()){
            GlideImageLoader imageLoader = GlideImageLoader.create(viewHolder.iv);
            imageLoader.loadImage(data.getIcon_url());
        }else{
            viewHolder.iv.setImageResource(R.drawable.ic_classification_other);
        }
        // The mask covers unselected types; the selected one shows uncovered, with darker text.
        if(data.isSelected()){
            viewHolder.mask.setVisibility(View.GONE);
            viewHolder.tv.setTextColor(Color.parseColor("#333333"));
        }else{
            viewHolder.mask.setVisibility(View.VISIBLE);
            viewHolder.tv.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }



    private static class ViewHolder{
        ImageView iv;
        TextView tv;
        View mask;
    }

}
