/*
 * Shows the chat messages of the meeting linked to an order passed in the "orderDetails" intent
 * extra. onCreate asks the presenter for that meeting's chat details. For request 20, isSuccess
 * parses the sessions, reverses their order, merges the chats of every session into one list and
 * gives it to a MessagesListAdapter. A failed request, a failed parse or an empty result all end
 * in showNoChatHistory, which hides the list and shows the placeholder text.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.model.Chat;
import com.talladex.mshop.model.MeetingSession;
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.adapter.MessagesListAdapter;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ChatHistoryActivity extends BaseActivity implements BasicListener {

    BasicPresenter basicPresenter;
    ProgressDialog progressDialog;
    ArrayList<MeetingSession> meetingSessionArrayList = new ArrayList<>();
    ArrayList<Chat> chatList = new ArrayList<>();
    OrderDetailsModel orderDetailsModel;
    String queryText;
    String meetingId;

    ListView listMsg;
    TextView chatDataTv;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets the layout in super.onCreate, so the views can be found straight
        // after it.
        super.onCreate(savedInstanceState);
        listMsg = findViewById(R.id.listView);
        toolbar = findViewById(R.id.toolbar);
        chatDataTv = findViewById(R.id.chatDataTv);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        orderDetailsModel = (OrderDetailsModel) getIntent().getSerializableExtra("orderDetails");
        // Without order details no request is sent and no progress dialog is created; the user
        // only sees a toast.
        if (null != orderDetailsModel) {
            meetingId = orderDetailsModel.getMeetingid();
            // Every branch of the request-20 handler in isSuccess hides this dialog.
            progressDialog = CommonUtils.getProgressDialog(this, "Fetching shopping chat history...Please wait.");
            basicPresenter.callGetMeetingChatDetails(meetingId);
        } else {
            CommonUtils.showToast(getApplicationContext(), "Meeting details not found to the order");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_chat_history;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backPressed();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void isSuccess(int requestType, boolean isSuccess, String response) {
        // 20: meeting chat history request
        if (requestType == 20) {
            if (isSuccess) {
                Pair<Boolean, ArrayList<MeetingSession>> pair = new Parse(this.getApplicationContext()).parseChatDetails(response);
                if (pair.first) {
                    // Both lists are rebuilt for each reply, so a repeated response replaces the
                    // earlier entries instead of adding to them.
                    meetingSessionArrayList = new ArrayList<>();
                    if (CommonUtils.isValidObject(pair.second)) {
                        meetingSessionArrayList.addAll(pair.second);
                        // Only the order of the sessions is reversed; chats inside each session
                        // keep the parser's order. For example, sessions [A, B] become [B, A], and
                        // B's chats are added before A's.
                        Collections.reverse(meetingSessionArrayList);
                    }
                    chatList = new ArrayList<>();
                    for (MeetingSession meetingSession : meetingSessionArrayList) {
                        // A session whose chat list fails CommonUtils.isValidObject is skipped
                        // rather than failing the whole list.
                        if (CommonUtils.isValidObject(meetingSession.getChats())) {
                            chatList.addAll(meetingSession.getChats());
                        }
                    }
                    // If every session was empty, chatList is empty here and setMessagesAdapter
                    // falls back to showNoChatHistory.
                    setRv();
                    CommonUtils.progress_dialog_hide(this, progressDialog);
                } else {
                    CommonUtils.progress_dialog_hide(this, progressDialog);
                    showNoChatHistory();
                }
            } else {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                showNoChatHistory();
            }
        }
    }

    private void setRv() {
        setMessagesAdapter(chatList);
    }

    private void setMessagesAdapter(ArrayList<Chat> chatArrayList) {
        // A null or empty list shows the placeholder instead of an empty ListView.
        if (null != chatArrayList && chatArrayList.size() > 0) {
            listMsg.setVisibility(View.VISIBLE);
            chatDataTv.setVisibility(View.GONE);
            // A new adapter is set on each call and replaces any earlier one.
            MessagesListAdapter messagesListAdapter = new MessagesListAdapter(this, chatArrayList);
            listMsg.setAdapter(messagesListAdapter);
        } else {
            showNoChatHistory();
        }
    }

    private void showNoChatHistory() {
        listMsg.setVisibility(View.GONE);
        chatDataTv.setVisibility(View.VISIBLE);
        CommonUtils.showToast(getApplicationContext(), "Ordered chat history not found");
    }

    private boolean searchQuery(String tagItem) {
        return null != tagItem && !tagItem.isEmpty() &&
                !tagItem.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase());
    }

    @Override
    public void backPressed() {
        // The toolbar's home arrow and the back handling from BaseActivity both end here and close
        // the screen.
        finish();
    }
}
