/*
 * Feeds a RecyclerView with three fixed rows followed by one row per MusicClass entry. Position 0
 * is a button row, position 1 a text title and position 2 a paged banner of five bundled images.
 * Each later position p shows mData.get(p - 3), either as a section title or as an image tile,
 * depending on isHeader(). getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it, and all three rely on that offset of three.
 * Tapping a banner page opens MusicListActivity with the search keyword at the same index as the
 * page, and tapping a tile goes to the registered OnItemClickListener.
 */
package com.talletia.ai.speak.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.view.CustomViewPager;
import com.talletia.ai.speak.entity.MusicClass;
import com.talletia.ai.speak.main.activity.KugouMusicActivity;
import com.talletia.ai.speak.main.activity.MusicListActivity;
import com.talletia.ai.speak.main.fragment.ContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地音乐内容列表适配器
 */
public class ContentRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ContentRecyAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context mContext;
    private List<MusicClass> mData;
    /**
     * Banner image ids, paired by index with searches: the pager reads both lists at the same
     * position, so the Search string array needs at least as many entries as there are images.
     */
    private List<Integer> mPhotoList;
    private List<String> searches;
    private RequestOptions options;
    /**
     * Overwritten each time a ViewPagerViewHolder is constructed, so it refers to the pager
     * adapter of the newest banner holder.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Row kinds returned by getItemViewType; every position maps to one of these, so the initial 0
     * there is never returned.
     */
    public final static int ITEM_TYPE_HEAD_TEXT = 1;
    public final static int ITEM_TYPE_PIC = 2;
    public final static int ITEM_VIEWPAGER_TEXT = 3;
    public final static int ITEM_VIEWPAGER_PIC = 4;
    public final static int ITEM_TYPE_BUTTON = 5;


    public ContentRecyAdapter(Context context, List<MusicClass> datas) {
        mPhotoList = new ArrayList<>();
        searches = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        mContext = context;
        mData = datas;
        options = new RequestOptions().centerCrop();
        // Must run after mContext is assigned, because it reads the Search string array through
        // mContext.
        initPhoto();
    }

    /**
     * 初始化图片数据  目前为R中图片
     */
    private void initPhoto() {
        mPhotoList.add(R.mipmap.banner_jj);
        mPhotoList.add(R.mipmap.banner_jay);
        mPhotoList.add(R.mipmap.banner_gem);
        mPhotoList.add(R.mipmap.banner_lrh);
        mPhotoList.add(R.mipmap.banner_xzq);

        String[] mSearches = mContext.getResources().getStringArray(R.array.Search);
        searches.addAll(Arrays.asList(mSearches));
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, MusicClass musicClass);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Rows 0 to 2 are fixed; from row 3 on the row maps to mData at position minus 3, e.g.
        // position 5 reads mData.get(2) and becomes a section title if that entry is a header.
        if (position == 0) {
            type = ITEM_TYPE_BUTTON;
        } else if (1 == position) {
            type = ITEM_VIEWPAGER_TEXT;
        } else if (2 == position) {
            type = ITEM_VIEWPAGER_PIC;
        } else {
            if (mData.get(position - 3).isHeader()) {
                type = ITEM_TYPE_HEAD_TEXT;
            } else {
                type = ITEM_TYPE_PIC;
            }
        }

        return type;
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertView = null;
        switch (viewType) {
            case ITEM_TYPE_PIC:
                // Inflated with a null parent, so the item root does not get layout params from
                // the RecyclerView at inflate time.
                convertView = inflater.inflate(R.layout.view_content_img_item, null);
                holder = new PicViewHolder(convertView);
                break;
            // Section titles and the row-1 title share one layout and holder; onBindViewHolder
            // tells them apart only by position.
            case ITEM_TYPE_HEAD_TEXT:
            case ITEM_VIEWPAGER_TEXT:
                convertView = inflater.inflate(R.layout.view_content_text_item, null);
                holder = new TextViewHolder(convertView);
                break;
            case ITEM_VIEWPAGER_PIC:
                convertView = inflater.inflate(R.layout.view_content_viewpager, null);
                holder = new ViewPagerViewHolder(convertView);
                break;
            case ITEM_TYPE_BUTTON:
                convertView = inflater.inflate(R.layout.view_content_button, null);
                holder = new ButtonViewHolder(convertView);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ButtonViewHolder) {
            // The button is shown only when the current device's client id equals the fixed id;
            // otherwise the row collapses with GONE.
            String clientId = MyApplication.getInstance().getCurrentDevice().getClientId();
            ButtonViewHolder buttonViewHolder = (ButtonViewHolder) viewHolder;
            if ("<KUGOU_CLIENT_ID>".equals(clientId)) {
                buttonViewHolder.btn.setVisibility(View.VISIBLE);
                String url = MyApplication.getInstance().getCurrentDevice().getRedirect_url();
                Log.i(TAG, "getRedirect_url: " + url);
                // A redirect URL that is null or the literal text "null" counts as absent and
                // selects the other label; only the label changes here, not where the click leads.
                if (null != url && !"null".equals(url)) {
                    Log.i(TAG, "in null != url");
                    buttonViewHolder.btn.setText(R.string.text_kugou_card);
                } else {
                    Log.i(TAG, "in null == url");
                    buttonViewHolder.btn.setText(R.string.text_kugou_has_got_card);
                }
            } else {
                buttonViewHolder.btn.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
            // Position 1 is the fixed title row; every other text row is a header taken from
            // mData.
            if (1 == position) {
                textViewHolder.txtContent.setText(mContext.getString(R.string.text_content_find));
            } else {
                final MusicClass musicClass = mData.get(position - 3);
                textViewHolder.txtContent.setText(musicClass.getType());
            }
        } else if (viewHolder instanceof PicViewHolder) {
            final MusicClass musicClass = mData.get(position - 3);
            PicViewHolder picViewHolder = (PicViewHolder) viewHolder;
            Glide.with(mContext)
                    .load(musicClass.getImage())
                    .apply(options)
                    .into(picViewHolder.imageView);
            picViewHolder.txtName.setText(musicClass.getName());
            // A new listener is set on each bind and captures this bind's position and entry, so
            // the reported position counts the three fixed rows, e.g. the first data row reports
            // 3. Taps are ignored while no listener is registered.
            picViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null == mOnItemClickListener) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(position, musicClass);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give size plus three, e.g. an empty list yields only the three fixed rows
        // and four entries yield seven rows.
        return mData.isEmpty() ? 3 : mData.size() + 3;
    }


    class PicViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView txtName;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.content_img);
            txtName = (TextView) itemView.findViewById(R.id.content_img_name);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView txtContent;
        TextView txtDetail;

        public TextViewHolder(View itemView) {
            super(itemView);
            txtContent = (TextView) itemView.findViewById(R.id.content_name);
            txtDetail = (TextView) itemView.findViewById(R.id.content_detail);
        }
    }

    class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        CustomViewPager viewPager;
        public ViewPagerViewHolder(View itemView) {
            super(itemView);
            // Each banner holder builds its own pager adapter over the shared mPhotoList and
            // replaces mViewPagerAdapter.
            mViewPagerAdapter = new ViewPagerAdapter(mPhotoList);
            viewPager = (CustomViewPager) itemView.findViewById(R.id.local_content_vPager);
            viewPager.setCanScroll(true);
            viewPager.setAdapter(mViewPagerAdapter);
            // Keeps up to five pages on each side alive, which is enough to hold all five banner
            // images at once.
            viewPager.setOffscreenPageLimit(5);
        }
    }

    class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button btn;
        public ButtonViewHolder(View itemView) {
            super(itemView);
            btn = (Button) itemView.findViewById(R.id.kugou_btn);
            // The redirect URL is read once here and captured by the click listener;
            // onBindViewHolder later changes only the label and visibility, not this value.
            final String url = MyApplication.getInstance().getCurrentDevice().getRedirect_url();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, KugouMusicActivity.class);
                    intent.putExtra("type", "kugou");
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class ViewPagerAdapter extends PagerAdapter {

        private List<Integer> datas;

        public ViewPagerAdapter(List<Integer> objects) {
            datas = objects;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view that instantiateItem returns, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated against the container for its layout params but not attached, because the
            // view is added explicitly before it is returned.
            View view = inflater.inflate(R.layout.view_image_content, container, false);
            view.setTag(position);

            int id = datas.get(position);
            ImageView img = (ImageView) view.findViewById(R.id.content_viewpager_img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyword comes from searches at the page's index, so the page order and
                    // the Search array order must match.
                    Intent intent = new Intent(mContext, MusicListActivity.class);
                    intent.putExtra("type", ContentFragment.SEARCH_TYPE);
                    intent.putExtra("keyword", searches.get(position));

                    mContext.startActivity(intent);
                }
            });
            Glide.with(mContext).load(id).into(img);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Undoes the addView from instantiateItem.
            container.removeView(view);
        }

    }
}
