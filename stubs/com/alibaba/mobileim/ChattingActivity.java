// Stand-in for the OpenIM (Alibaba mobileim) SDK's chat screen (not served by any registry): a
// plain screen built in code, showing the conversation's messages, with an input and a send button.
// Opening it marks the chat read; a tap on the title asks the app's contact head-click callback for
// the profile screen.
package com.alibaba.mobileim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;

public class ChattingActivity extends Activity {
    static final String EXTRA_OWNER = "ywOwnerUserId";
    static final String EXTRA_PEER = "ywPeerUserId";
    private YWIMKit kit;
    private YWConversationManager manager;
    private String peer;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kit = YWAPI.getIMKitInstance(getIntent().getStringExtra(EXTRA_OWNER), null);
        peer = getIntent().getStringExtra(EXTRA_PEER);
        if (kit == null || peer == null) {
            finish();
            return;
        }
        manager = (YWConversationManager) kit.getConversationService();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(kit.getContactService().getContactProfileInfo(peer, null).getShowName());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = kit.headClickCallback == null ? null : kit.headClickCallback.onShowProfileActivity(peer, null);
                if (intent != null) startActivity(intent);
            }
        });
        root.addView(title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        root.addView(input);
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    send(text);
                    input.setText("");
                }
            }
        });
        root.addView(sendButton);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (manager == null) return;
        manager.markRead(peer);
        refresh();
    }

    /** Sends a text message to the peer, as the send button does. */
    public void send(String text) {
        manager.send(peer, text);
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (YWMessage m : manager.getConversation(peer).getMessages()) {
            adapter.add(m.getAuthorUserId() + ": " + m.getMessageBody().getContent());
        }
    }
}
