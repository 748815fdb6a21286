/*
 * Shows one row per recorded audio file in a RecyclerView, backed by a list of AudioModel items
 * that the adapter holds by reference. Binding sets the row's name and attaches a popup menu to
 * the "more" view. That menu plays the file through an ACTION_VIEW intent, deletes it from disk
 * and drops its row, or sends it through a share chooser. updateList swaps in a new list and
 * redraws every row, so changes made to the list outside the adapter show only after it or another
 * notify call.
 */
package com.sylalix.recoder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Model.AudioModel;
import com.sylalix.recoder.R;

import java.io.File;
import java.util.ArrayList;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.ViewHolder> {


    /**
     * Used to inflate rows, build popup menus, start intents and show toasts.
     */
    private Context context;
    /**
     * The list the rows come from; delete removes from it directly, so row positions and list
     * indices must stay in step.
     */
    private ArrayList<AudioModel> recordingArrayList;

    public RecordingAdapter(Context context,ArrayList<AudioModel> recordingArrayList) {
        this.context=context;
        this.recordingArrayList=recordingArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the view itself, while passing the parent
        // still applies the layout's parameters.
        View view= LayoutInflater.from(context).inflate(R.layout.recording_item_layout,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        setUpData(holder,position);
    }

    /**
     * The position is captured by the menu listener below, so delete and share act on the index
     * the row had when it was last bound.
     */
    private void setUpData(ViewHolder holder,final int position) {

        final AudioModel audioModel=recordingArrayList.get(position);


        holder.textViewName.setText(audioModel.getFileName());

        // A fresh listener replaces the old one on each bind, so a recycled holder's menu acts on
        // the item it now shows.
        holder.txtmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu (context, holder.txtmore);
                popupMenu.inflate(R.menu.audio_side_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){



                            case R.id.play:

                                try {

                                    Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                                    // The value from getUri is treated as a filesystem path here,
                                    // not parsed as a Uri string.
                                    final File recordingFile = new File(audioModel.getUri());
                                    Uri uri = FileIntents.uriFor(context, recordingFile);
                                    // The extension is taken from the Uri text, e.g.
                                    // ".../take1.mp3" gives "mp3"; an extension with no known
                                    // mapping gives a null MIME type, and the intent then carries
                                    // no type.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    mediaIntent.setDataAndType(uri, mimeType);
                                    // Lets the receiving player read the content Uri without
                                    // holding its own storage permission.
                                    mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Any exception here, including when no app can handle the
                                    // intent, is printed and told to the user.
                                    context.startActivity(mediaIntent);

                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(context, "Cannot play this recording", Toast.LENGTH_SHORT).show();
                                }


                                break;

                            case R.id.delete:
                                File fileToDelete = new File(audioModel.getUri());
                                // The row is removed only when the file was deleted.
                                if (fileToDelete.delete()) {
                                    // Removes by the captured index and redraws all rows rather
                                    // than animating the single removal.
                                    recordingArrayList.remove(position);
                                    notifyDataSetChanged();
                                }

                                break;
                            case R.id.share:
                                // The path to share is rebuilt from the external storage root, a
                                // fixed folder and the file name rather than taken from getUri, so
                                // it matches only files stored in that folder.
                                String filePath=
                                        Environment.getExternalStorageDirectory()+ "/VoiceRecorderSimplifiedCoding/Audios/"+
                                       recordingArrayList.get(position).getFileName();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // Add Path
                                intent.putExtra(Intent.EXTRA_STREAM, FileIntents.uriFor(context, new File(filePath)));
                                intent.setType("audio/mp4");
                                // The chooser lets the user pick the target app each time.
                                context.startActivity(Intent.createChooser(intent, "Share audio File"));

                                break;
                        }
                        // Returning false reports the item click as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });



    }



    @Override
    public int getItemCount() {
        return recordingArrayList.size();
    }

    /**
     * A null list is ignored. Otherwise the currently held list object is emptied before the field
     * is pointed at the new one, so anyone else holding the old list sees it cleared.
     */
    public void updateList(ArrayList<AudioModel> arrayList) {
        if(arrayList!=null) {
            recordingArrayList.clear();
            recordingArrayList = arrayList;
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the row's views; binding uses only the name and "more" views, and the others are
     * looked up but left untouched here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageViewPlay; ImageView imgviewstartstop;
        SeekBar seekBar;

        LinearLayout linearLayout;
        TextView textViewName,txtmore;
        public ViewHolder(View itemView) {
            super(itemView);
            imageViewPlay =itemView.findViewById(R.id.imageViewPlay);
            seekBar=itemView.findViewById(R.id.seekBar);
            textViewName=itemView.findViewById(R.id.textViewRecordingname);
            txtmore=itemView.findViewById(R.id.more);
            imgviewstartstop=itemView.findViewById(R.id.imageViewStartStop);
            linearLayout=itemView.findViewById(R.id.secondlayout);

        }
    }
}
