/*
 * Lists page labels as tappable rows and reports which row was tapped to an OnPageClickListener.
 * The listener is handed to each holder when the holder is created. The holder both handles the
 * click and draws a light pressed background while the finger is down.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.R;

import java.util.ArrayList;

public class PageNumberAdapter extends RecyclerView.Adapter<PageNumberAdapter.PageNumberViewHolder> {

    ArrayList<String> pages = new ArrayList<>();
    OnPageClickListener listener;

    public PageNumberAdapter(ArrayList<String> pages, OnPageClickListener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    @Override
    public PageNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_number_layout, parent, false);
        return new PageNumberViewHolder(view,listener);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(PageNumberViewHolder holder, final int position) {
        holder.pageText.setText(pages.get(position));
    }

    class PageNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView pageText;
        OnPageClickListener listener;

        PageNumberViewHolder(View itemView, OnPageClickListener listener) {
            super(itemView);
            pageText = (TextView)itemView.findViewById(R.id.pageNumberText);
            itemView.setOnClickListener(this);
            // Returns false so the touch is not consumed and the normal click still fires. The
            // background turns #f0f0f0 on press and goes back to transparent on release or cancel.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        v.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL )
                    {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position. This is RecyclerView.NO_POSITION (-1)
            // if the row has been removed while the click was still pending.
            listener.onPageClicked(getAdapterPosition());
        }
    }

    public interface OnPageClickListener {
        void onPageClicked(int position);
    }
}
