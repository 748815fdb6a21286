package com.sylalix.recoder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Model.VideoModel;
import com.sylalix.recoder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows videos as rows with a generated thumbnail; the side menu plays, deletes or shares the
 * file.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.videoViewHolder> {

    Context context;
    /**
     * Shared by all rows and overwritten on every bind; it is only read right after being set.
     */
    Bitmap bitmap;
    private ArrayList<VideoModel> videoModelArrayList;

    public VideoAdapter(Context context, ArrayList<VideoModel> videoModelArrayList) {
        this.context = context;
        this.videoModelArrayList = videoModelArrayList;
    }

    @Override
    public videoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_custom_adapter, parent, false);
        return new videoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(videoViewHolder holder, final int position) {

        final VideoModel videoModel = videoModelArrayList.get(position);
        holder.videoName.setText(videoModel.getName());
        // Decoded synchronously on each bind. It is null when the video can't be read, which
        // leaves the ImageView empty.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoModel.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        holder.thumbnail.setImageBitmap(bitmap);

        holder.sideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, holder.sideMenu);
                popupMenu.inflate(R.menu.video_side_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.play:
                                // The path is parsed as a Uri string. setDataAndType then replaces
                                // both the data and the type given here.
                                Intent playIntent = new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(videoModel.getPath()));
                                playIntent.setDataAndType(Uri.parse(videoModel.getPath()), "video/*");
                                context.startActivity(playIntent);
                                break;

                            case R.id.delete:
                                String uri1 = videoModel.getPath();
                                File fileToDelete = new File(uri1);
                                // The row is removed only when the file existed at click time. The
                                // result of delete() does not decide this.
                                if (fileToDelete.exists()) {
                                    fileToDelete.delete();
                                    videoModelArrayList.remove(position);
                                    notifyDataSetChanged();
                                }

                                break;
                            case R.id.share:
                                Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(videoModel.getPath()));
                                share.setDataAndType(Uri.parse(videoModel.getPath()), "video/*");
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoModel.getPath())));
                                context.startActivity(share);
                                break;
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoModelArrayList.size();
    }

    /**
     * A null list is ignored. Otherwise the held list is emptied before the reference switches, so
     * the previous list object ends up empty.
     */
    public void updateList(ArrayList<VideoModel> arrayList) {
        if(arrayList!=null) {
            videoModelArrayList.clear();
            videoModelArrayList = arrayList;
            notifyDataSetChanged();
        }
    }

    public class videoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView videoName;
        TextView sideMenu;

        public videoViewHolder(View itemView) {
            super(itemView);

            videoName = (TextView) itemView.findViewById(R.id.txt_video_name);
            sideMenu = (TextView) itemView.findViewById(R.id.moreopt);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
