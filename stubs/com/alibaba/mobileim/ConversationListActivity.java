// Stand-in for the OpenIM (Alibaba mobileim) SDK's conversation list screen (not served by any
// registry): a plain list of the user's conversations (peer, latest message, unread count); a tap
// opens the chat.
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

import java.util.List;

public class ConversationListActivity extends Activity {
    private YWIMKit kit;
    private ArrayAdapter<String> adapter;
    private List<YWConversation> conversations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kit = YWAPI.getIMKitInstance(getIntent().getStringExtra(ChattingActivity.EXTRA_OWNER), null);
        if (kit == null) {
            finish();
            return;
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(kit.getChattingActivityIntent(peer(conversations.get(position)), null));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (kit == null) return;
        conversations = kit.getConversationService().getConversationList();
        adapter.clear();
        for (YWConversation c : conversations) {
            adapter.add(peer(c) + ": " + c.getLatestContent() + (c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : ""));
        }
    }

    private static String peer(YWConversation c) {
        return ((YWP2PConversationBody) c.getConversationBody()).getContact().getUserId();
    }
}
