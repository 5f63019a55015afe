/*
 * Builds a bottom-anchored, full-width single-choice dialog from a list of option rows. Callers
 * get a builder from start, set a title and listener, add options, then call done, which inflates
 * the content, creates one row per option and returns the dialog for showing. A row click runs the
 * option's own click handler, then reports group, title and index to the builder's listener, then
 * cancels the dialog. The option list and group number live on the builder, so rows reflect what
 * was added before done is called.
 */
package com.lordemex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * dialog外观工厂
 */
public class DialogBuilder {

	public static int TYPE_SINGLE_SELECT = 0;

    private View contentView;

	private LayoutInflater inflater;

	private Dialog dialog;

    private int type;
    private ArrayList<OptionItem> optionItemList = new ArrayList<>();

    private String strTitle;


    private static DialogBuilder builder;
    private OnItemOptionListener listener;
    private int optionGroup;
    public void setListener(OnItemOptionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.strTitle = title;
    }

    /**
     * Each call creates a new builder, so options and title from an earlier builder are not
     * carried over.
     */
    public static DialogBuilder start(Context context, int viewType) {
        builder = new DialogBuilder(context);
        return builder;
	}

	/**
	 * Call after all options are added; rows are built from the list at this point and anything
	 * added later does not appear in this dialog.
	 */
	public Dialog done() {
        contentView = inflater.inflate(R.layout.dialog_single_select, null);

        // Without a non-empty title the title view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(strTitle)) {
            TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_single_select_title_textView);
            tvTitle.setText(strTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
        Button cancelButton = (Button) contentView.findViewById(R.id.dialog_single_select_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout optionsContainerLayout = ((LinearLayout) contentView.findViewById(R.id.dialog_single_select_options_container));
        for(int i = 0; i < optionItemList.size(); ++i) {
            final OptionItem item = optionItemList.get(i);
            // Position is the row index in this dialog, assigned here, so a value set by the
            // caller is overwritten.
            item.position = i;
            View itemView = inflater.inflate(R.layout.item_dialog_single_select, null);
            TextView titleTextView = (TextView)itemView.findViewById(R.id.item_dialog_single_select_title_textView);
            ImageView tipImageView = (ImageView)itemView.findViewById(R.id.item_dialog_single_select_tip_imageView);
            // String.valueOf turns a null title into the text "null" rather than failing.
            titleTextView.setText(String.valueOf(item.title));
            // A color of 0 keeps the layout's text color; any other value replaces it.
            if(item.titleTextColor != 0)
                titleTextView.setTextColor(item.titleTextColor);
            // The tip image shows only for a positive tipNum; 0 and negatives hide it.
            tipImageView.setVisibility(item.tipNum > 0? View.VISIBLE: View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.l != null)
                        item.l.onClick(v);
                    if(listener != null)
                        listener.itemOption(optionGroup, item.title, item.position);
                    // The dialog closes after both callbacks, even when neither is set.
                    dialog.cancel();
                }
            });
            optionsContainerLayout.addView(itemView);
            // The row was inflated without a parent, so its layout params come from addView on the
            // LinearLayout container, which is why this cast holds and why the margin is set only
            // after addView; the 3 is in pixels.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.setMargins(0, 3, 0, 0);
            itemView.setLayoutParams(layoutParams);
        }

		this.dialog.setContentView(contentView);
		return dialog;
	}

    /**添加选项*/
    public DialogBuilder addOption(OptionItem item) {
        // Appends to the current list; optionGroup is left as it is.
        optionItemList.add(item);
        return this;
    }

    /**添加选项一组*/
    public DialogBuilder addOptionList(List<OptionItem> itemList) {
        optionItemList.addAll(itemList);
        return this;
    }

    /**添加选项一组*/
    public DialogBuilder addOptionArray(int group, String optionArray[]) {
        // Repeating the current group keeps the existing list unchanged. An empty list is always
        // filled, so a first call with group 0 (optionGroup's starting value) adds its options too.
        if(optionGroup != group || optionItemList.isEmpty()) {
            optionGroup = group;
            if(optionItemList.size() > 0)
                optionItemList.clear();
            for (String optionStr : optionArray) {
                // Options made from plain strings get tipNum 0 and color 0, so they show no tip
                // and the default text color.
                optionItemList.add(new OptionItem(optionStr));
            }
        }
        return this;
    }

	private DialogBuilder(Context context) {
		inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.DialogFullScreenAnim);

		// Touching outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the window to the bottom at full screen width and content height; clearing the
        // decor padding lets the content reach the screen edges.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
	}

    public interface OnItemOptionListener {
        void itemOption(int group, String title, int position);
    }
    /**
     * One dialog row: title, optional text color where 0 keeps the default, tip count shown as an
     * image when positive, and an optional click handler run before the builder's listener.
     */
    public static class OptionItem {
        public int position;
        public int tipNum = 0;
        public int titleTextColor;
        public String title;
        public View.OnClickListener l;
        public OptionItem(String title) {
            this.title = title;
        }
        public OptionItem(String title, int titleTextColor, int tipNum, View.OnClickListener l) {
            this.title = title;
            this.tipNum = tipNum;
            this.l = l;
            this.titleTextColor = titleTextColor;
        }
        public OptionItem(String title, int tipNum, View.OnClickListener l) {
            this.title = title;
            this.tipNum = tipNum;
            this.l = l;
        }
        @Override
        public String toString() {
            return "title:" + title + ", tipNum:" + tipNum + ", l:" + l;
        }
    }
}
