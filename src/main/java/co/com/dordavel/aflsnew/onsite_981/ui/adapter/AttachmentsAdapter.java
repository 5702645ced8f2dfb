/*
 * Shows a list of attachments, each row with file name, description, creation time and a type
 * icon, and turns a row grey with a check icon when its position is in the shared selection set.
 * The list and the selection set are the caller's own objects, so changes on either side appear on
 * the next redraw. Deletion runs either through the reusable confirmation dialog, which reads the
 * row position from the accept button's tag, or through remove(), which looks each item up by name
 * and work order id. Both paths delete through AttachmentsFacade, refresh the list and then call
 * sync() to request an upload sync.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.facade.AttachmentsFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class AttachmentsAdapter extends BaseAdapter {

    private static final String LOG_TAG = "AttachmentsAdapter";
    /**
     * Same list object the caller passed in; the delete paths remove from it directly, so the
     * caller's list shrinks too.
     */
    private List<Attachment> attachments;
    private Context context;
    /**
     * Built on the first createDialogDelete call and reused for later deletes, together with
     * mAcceptButton.
     */
    private Dialog mDeleteDialog;
    private Button mAcceptButton;
    /**
     * Positions of the selected rows, read in getView; null is allowed and means no row is shown
     * as selected.
     */
    private TreeSet<Integer> selectedPositions;

    public AttachmentsAdapter(Context context, List<Attachment> attachments, TreeSet<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.attachments = attachments;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TextView filename;
        TextView description;
        TextView creationDate;
        ImageView imageType;
        RelativeLayout relativeLayoutPpal;

        // Views are inflated and looked up only for a new row; a recycled row gets its views back
        // from the ViewHolder stored in its tag.
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.attachment_list_item, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            filename = (TextView) v.findViewById(R.id.txt_name);
            description = (TextView) v.findViewById(R.id.txt_description);
            creationDate = (TextView) v.findViewById(R.id.txt_creation_date);
            imageType = (ImageView) v.findViewById(R.id.image_type);
            relativeLayoutPpal = (RelativeLayout) v.findViewById(R.id.relativePpal);
            v.setTag(new ViewHolder(filename, description, creationDate, imageType, relativeLayoutPpal));
        } else {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            filename = viewHolder.filename;
            description = viewHolder.description;
            creationDate = viewHolder.creationDate;
            imageType = viewHolder.imageType;
            relativeLayoutPpal = viewHolder.relativeLayoutPpal;
        }

        // Any exception while binding, such as a date text with fewer than three space-separated
        // parts, is printed and swallowed, and the row is returned with whatever it held before.
        try {
            Attachment attachment = attachments.get(position);
            filename.setText(attachment.getFileNameWithExtention());
            description.setText(attachment.getDescription());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            String dateText = DateUtils.convertDateToString(attachment.getCreationDate());
            // Expects the date text to split into date, time and marker parts on single spaces.
            String[] splitDate = dateText.split(" ");

            String datePart = splitDate[0];
            String tempHour = splitDate[1];
            String amPmMarker = splitDate[2];

            Date temporalDate = null;

            try {
                // parse(String) reads only the leading "yyyy/MM/dd" part and ignores the rest; if
                // it fails, the date is left null and the full text is shown.
                temporalDate = sdf.parse(dateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (temporalDate != null) {
                // A date from today shows only the time and marker; any other date, or one that
                // could not be parsed, also shows the date part.
                if (DateUtils.isForToday(temporalDate))
                    creationDate.setText(tempHour + " " + amPmMarker);
                else
                    creationDate.setText(datePart + " " + tempHour + " " + amPmMarker);
            } else {
                creationDate.setText(datePart + " " + tempHour + " " + amPmMarker);
            }

            ImageView imageViewTemp = AppUtils.changeColorImage(imageType);
            imageViewTemp.setImageResource(getImage(attachment.getMimeType()));
            relativeLayoutPpal.setBackgroundColor(ContextCompat.getColor(context, R.color.White));

            Log.d(LOG_TAG, "position " + position + " attachment " + attachment.getFileName());

            // Selected rows get their color filter cleared so the check drawable is not tinted,
            // plus a grey background; unselected rows have the type icon and white background set
            // again, because a recycled view may have been selected before.
            if(null != selectedPositions && selectedPositions.contains(position)){
                imageViewTemp.setColorFilter(null);
                imageViewTemp.setImageResource(R.drawable.ic_selected);

                relativeLayoutPpal.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            } else {
                imageViewTemp.setImageResource(getImage(attachment.getMimeType()));
                relativeLayoutPpal.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return attachments.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when items are removed.
        return position;
    }

    /**
     * Matches the mime type against four string resources. Null or empty gives the generic icon,
     * and any other unmatched value gives 0.
     */
    private int getImage(String type) {
        if (type == null || type.isEmpty()) {
            return R.drawable.ic_file_type_generic;
        } else {
            if (type.equals(context.getString(R.string.image_type))) {
                return R.drawable.ic_image;
            } else if (type.equals(context.getString(R.string.video_type))) {
                return R.drawable.ic_video;
            } else if (type.equals(context.getString(R.string.audio_type))) {
                return R.drawable.ic_audio;
            } else if (type.equals(context.getString(R.string.document_type))) {
                return R.drawable.ic_file;
            }
            return 0;
        }
    }

    private static class ViewHolder {
        public final TextView filename;
        public final TextView description;
        public final TextView creationDate;
        public final ImageView imageType;
        public final RelativeLayout relativeLayoutPpal;

        private ViewHolder(TextView filename, TextView description, TextView creationDate, ImageView imageType, RelativeLayout relativeLayoutPpal) {
            this.filename = filename;
            this.description = description;
            this.creationDate = creationDate;
            this.imageType = imageType;
            this.relativeLayoutPpal = relativeLayoutPpal;
        }
    }

    /**
     * Opens the delete dialog for the position stored in the clicked view's tag.
     */
    private class ItemDeleteButtonLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "Position " + v.getTag());
            createDialogDelete((Integer) v.getTag());
        }
    }

    private class DeleteButtonLister implements View.OnClickListener {
        /**
         * The position is only logged and not kept; onClick reads the position from the accept
         * button's tag, which createDialogDelete sets again before every show.
         */
        public DeleteButtonLister ( int pos){
            Log.d(LOG_TAG, "position event created" + pos);
        }
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Log.d(LOG_TAG, "position event " + position );
            Attachment attachment = null;
            // The item is fetched before removal so the facade still gets the object after the
            // list entry is gone.
            attachment = attachments.get(position);
            AttachmentsFacade attachmentsFacade = new AttachmentsFacade();
            attachments.remove(position);
            attachmentsFacade.delete(attachment);
            // Notifies before syncing, so the list is redrawn without the item even if the sync
            // request fails.
            notifyDataSetChanged();
            sync();
            mDeleteDialog.dismiss();
        }
    }

    /**
     * The dialog, its full-width window settings and its listeners are set up only once. Later
     * calls only retag the accept button and show the dialog again, so one listener serves every
     * position.
     */
    private void createDialogDelete(int position) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new Dialog(context);
            mDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = mDeleteDialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            mDeleteDialog.setContentView(R.layout.layout_delete_attachment_dialog);
            WindowManager.LayoutParams windowAttrib = mDeleteDialog.getWindow().getAttributes();
            windowAttrib.width = WindowManager.LayoutParams.FILL_PARENT;
            mDeleteDialog.getWindow().setAttributes(windowAttrib);
            mAcceptButton = (Button) mDeleteDialog.findViewById(R.id.add);
            Button cancelButton = (Button) mDeleteDialog.findViewById(R.id.cancel);
            Log.d(LOG_TAG, "position dialog " + position + "");

            mAcceptButton
                    .setOnClickListener(new DeleteButtonLister(position));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                }
            });
        }
        // Runs on every call so that the reused listener deletes the row that was asked for this
        // time.
        mAcceptButton.setTag(position);
        mDeleteDialog.show();
    }

    /**
     * Each item is found again through the facade by file name and work order id, then removed
     * from the list by object match and deleted. The list is refreshed and a sync is requested
     * once per item, not once per batch.
     */
    public void remove(ArrayList<Attachment> attachmentsTemp) {
        for (Attachment at : attachmentsTemp) {
            AttachmentsFacade attachmentsFacade = new AttachmentsFacade();
            Attachment attachment = null;

            attachment = attachmentsFacade.findAttachmentByName(at.getFileName(), at.getWoId());
            attachments.remove(attachment);
            attachmentsFacade.delete(attachment);
            notifyDataSetChanged();
            sync();
        }
    }

    /**
     * Requests a manual upload sync for the app account on the work order provider, with an extra
     * "sync_key" flag. Failures are printed and not passed back to the caller.
     */
    public void sync() {
        try {
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
            settingsBundle.putBoolean("sync_key", true);
            SyncServer syncServer = new SyncServer();
            syncServer.requestSync(AccountsFacade.getAndroidAccount(),
                    "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider", settingsBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
