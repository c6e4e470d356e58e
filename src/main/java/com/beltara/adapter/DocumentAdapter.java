/*
 * Lists a lead's uploaded documents as cards showing the file name, the formatted upload time and
 * an icon chosen by file type. Tapping a card opens PreviewActivity with the document's S3 URL and
 * a matching type extra. The list starts empty so the adapter can be attached before data arrives.
 * setDocuments replaces the list and redraws all rows.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.PreviewActivity;
import com.beltara.application.App;
import com.beltara.models.LeadDocumentStatus;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private Context context;
    private List<LeadDocumentStatus> documents;


    public DocumentAdapter(Context context) {
        this.context = context;
        // Starts empty so getItemCount returns 0 before setDocuments; getItemCount calls size()
        // directly, so any list passed later must be non-null.
        this.documents = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {

        if (documents != null && documents.get(position) != null) {
            holder.fileNameView.setText(documents.get(position).getFileName());
            // The raw upload time is formatted by DateUtil.convertGMTFormat before display.
            holder.uploadedOnView.setText(DateUtil.convertGMTFormat(documents.get(position).getUploadedOn()));

            // "pdf" is matched ignoring case, and any other type gets the camera icon; getFileType
            // must not return null here.
            if (documents.get(position).getFileType().equalsIgnoreCase("pdf")) {
                holder.iconView.setImageResource(R.mipmap.pdf);
            } else {
                holder.iconView.setImageResource(R.mipmap.camera);
            }

            // The listener is replaced on every bind and reads the position captured at that bind.
            holder.cardView.setOnClickListener(v -> {
                Intent intent = new Intent(context, PreviewActivity.class);
                // The type extra follows the same test as the icon: "pdf" for PDFs, "IMAGE" for
                // everything else.
                if (documents.get(position).getFileType().equalsIgnoreCase("pdf")) {
                    intent.putExtra("type", "pdf");
                } else {
                    intent.putExtra("type", "IMAGE");
                }
                // Fixed values sent with every preview, together with the flag saying the preview
                // was opened from a lead.
                intent.putExtra("dataOnline", "NIL");
                intent.putExtra("dataTime", "null");
                intent.putExtra("isCameFromLead", true);
                intent.putExtra("data", documents.get(position).getS3Url());
                context.startActivity(intent);
            });
        }

    }

    @Override
    @NonNull
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.document_list_view, parent, false);
        return new DocumentViewHolder(view);
    }

    public void setDocuments(List<LeadDocumentStatus> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, as set by the constructor or setDocuments.
        return documents.size();
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView;
        private TextView uploadedOnView;
        private ImageView iconView;
        private CardView cardView;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            fileNameView = itemView.findViewById(R.id.leadDocument);
            uploadedOnView = itemView.findViewById(R.id.uploadOn);
            iconView = itemView.findViewById(R.id.documentIcon);
            cardView = itemView.findViewById(R.id.documentCardView);

            // Fonts come from the App instance, so the context's application must be App.
            fileNameView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            uploadedOnView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }
    }

}
