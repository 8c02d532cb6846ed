/*
 * Shows MusicInfo entries in a RecyclerView using one row layout with a 1-based index, the name,
 * an optional artist and a favourite toggle. Taps on the row and on the favourite area go to the
 * two onItemClick overloads of the registered OnItemClickListener. The adapter never changes an
 * item's liked state itself, so the caller has to update the MusicInfo and notify the adapter
 * before the icon changes. setFavVisible and each item's isCan_like together decide whether the
 * favourite area appears.
 */
package com.talletia.ai.speak.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.entity.MusicInfo;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    private List<MusicInfo> musicInfos;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Global switch for the favourite area, combined with each item's isCan_like at bind time;
     * defaults to shown.
     */
    private boolean isVisible = true;

    /**
     * Returns the list the adapter renders, so changes made through it appear only after a notify
     * call.
     */
    public List<MusicInfo> getMusicInfos() {
        return musicInfos;
    }


    public MusicAdapter(Context context, List<MusicInfo> datas) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        musicInfos = datas;
    }

    public interface OnItemClickListener {
        public void onItemClick(MusicInfo musicInfo);
        /**
         * isLike is the requested new state: true to like an item that is not liked, false to
         * unlike one that is.
         */
        public void onItemClick(boolean isLike, MusicInfo musicInfo, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row uses the single music layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertView = null;
        convertView = inflater.inflate(R.layout.view_music_item, null);
        holder = new MusicViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;
        final MusicInfo musicInfo = musicInfos.get(position);
        // The number shown is 1-based, e.g. position 0 shows "1".
        musicViewHolder.musicId.setText(String.valueOf(position + 1));
        musicViewHolder.musicName.setText(musicInfo.getName());
        // The artist line is hidden when the artist is empty, null or the literal text "null".
        if (!TextUtils.isEmpty(musicInfo.getArtist()) && !"null".equals(musicInfo.getArtist())) {
            musicViewHolder.musicSinger.setVisibility(View.VISIBLE);
            musicViewHolder.musicSinger.setText(musicInfo.getArtist());
        } else {
            musicViewHolder.musicSinger.setVisibility(View.GONE);
        }

        musicViewHolder.musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(musicInfo);
                }
            }
        });

        musicViewHolder.musicFavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(musicInfo.isLiked()) {
                    if (null != mOnItemClickListener){
                        // Reports getAdapterPosition rather than the captured position, so the
                        // index reflects where the holder is now after items are inserted or
                        // removed.
                        mOnItemClickListener.onItemClick(false, musicInfo, musicViewHolder.getAdapterPosition());
                    }
                } else {
                    if (null != mOnItemClickListener){
                        mOnItemClickListener.onItemClick(true, musicInfo, musicViewHolder.getAdapterPosition());
                    }
                }
            }
        });

        // The favourite area appears only when the global switch is on and the item allows liking;
        // the icon then follows the item's liked state.
        if(isVisible && musicInfo.isCan_like()) {
            musicViewHolder.musicFavLayout.setVisibility(View.VISIBLE);
            if (musicInfo.isLiked()) {
                Glide.with(mContext)
                        .load(R.mipmap.icon_fav_press)
                        .into(musicViewHolder.musicFav);
            } else {
                Glide.with(mContext)
                        .load(R.mipmap.icon_fav_normal)
                        .into(musicViewHolder.musicFav);
            }
        } else {
            musicViewHolder.musicFavLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return musicInfos.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout musicLayout;
        RelativeLayout musicFavLayout;
        TextView musicId;
        TextView musicName;
        TextView musicSinger;
        ImageView musicFav;

        public MusicViewHolder(View itemView) {
            super(itemView);
            musicLayout = (RelativeLayout) itemView.findViewById(R.id.music_layout);
            musicFavLayout = (RelativeLayout) itemView.findViewById(R.id.music_fav_layout);
            musicId = (TextView) itemView.findViewById(R.id.music_id);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            musicSinger = (TextView) itemView.findViewById(R.id.music_singer);
            musicFav = (ImageView) itemView.findViewById(R.id.music_fav);
        }
    }

    /**
     * Only stores the flag; rows already on screen keep their state until they are bound again,
     * e.g. after notifyDataSetChanged.
     */
    public void setFavVisible(boolean visible) {
        isVisible = visible;
    }
}
