/*
 * Shows a paged list of friend-request messages and lets the user agree to or ignore them.
 * loadMessages fetches a page of PAGE_SIZE items into the shared messages list through
 * FriendMessageResponseListener. agreeFriend sends an action whose reply reloads page 1, and every
 * request carries one tag so onDestroyView can cancel them. The helper listener classes read and
 * write this fragment's package-private fields directly, so onCreateView must set them before any
 * request is sent. A first-time flag in shared preferences controls a one-off tip view.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindUserInfoActivity;
import com.kk.kkyuwen.entity.FriendMessage;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.FriendMessageRequest;
import com.kk.kkyuwen.net.request.FriendRelationRequest;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UrlBuilder;

import java.util.ArrayList;

public class MessageContentFragment extends Fragment {

	/**
	 * Preference file and key recording whether the tip should still appear; a missing key counts
	 * as true.
	 */
	private static final String PREFS_NAME = "friend_config";
	private static final String KEY_FIRST_TIME = "friend_first_time";
	MultiListView messageList;
	View loadingView;
	View tipsView;
	FriendMessageAdapter adapter;
	private static final String TAG = "MessageContentFragment";
	private final String FRIEND_REQUEST_URL = "http://api.example/notice/friend_request.do";
	private final String AGREE_FRIEND_URL = "http://api.example/friend/agree_friend.do";
	/**
	 * Backing list of the adapter, filled by FriendMessageResponseListener; positions passed to
	 * the row listeners index straight into it.
	 */
	ArrayList<FriendMessage> messages = new ArrayList<FriendMessage>();
	/**
	 * Status codes compared with FriendMessage.getStatus() in getView and showIgnoreDialog.
	 */
	private final int STATUS_REQUEST = 1;
	private final int STATUS_REFUSE = 2;
	private final int STATUS_REFUSED_BY_USER = -2;
	private final int STATUS_AGREED = 3;
	private final int STATUS_AGREED_BY_USER = -3;
	private final int STATUS_IGNORED = 4;
	private final int STATUS_IGNORED_BY_USER = -4;
	
	/**
	 * Action codes sent as the yes parameter by agreeFriend; the listeners pass the literal values
	 * 1 and 3.
	 */
	private final int ACTION_AGREE = 1;
	private final int ACTION_REFUSE = 2;
	private final int ACTION_IGNORE = 3;
	
	private final int STATE_NEW = 1;
	private final int STATE_SEEN = 2;
	private final int STATE_DONE = 3;
	
	/**
	 * One tag shared by every request this fragment queues, so onDestroyView can cancel them
	 * together.
	 */
	private Object requestTag = new Object();
	View requestingImage;
	
	private final int MODE_DEFAULT = 1;
	
	private final int PAGE_SIZE = 10;
	/**
	 * One-based page of the most recent load. MessageRefreshListener increments it and
	 * FriendRelationResponseListener resets it to 1.
	 */
	int currentPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_msg_content,null);
		messageList = (MultiListView)content.findViewById(R.id.msg_content_list);
		messageList.setHeaderAble(false);
		messageList.setOnRefreshListener(new MessageRefreshListener(this));
		messageList.setOnItemClickListener(new MessageItemClickListener(this));
		messageList.setOnItemLongClickListener(new MessageItemLongClickListener(this));
		// The adapter exists before onActivityCreated sends the first request, so the response can
		// notify it.
		adapter = new FriendMessageAdapter(getActivity());
		messageList.setAdapter(adapter);
		
		tipsView = content.findViewById(R.id.msg_content_tips);
		tipsView.setOnClickListener(new TipsClickListener(this));
		
		requestingImage = content.findViewById(R.id.requesting_image);
		
		loadingView = content.findViewById(R.id.request_loading_view);
		// The spinner stays visible until the first page succeeds or fails; both page listeners
		// hide it.
		loadingView.setVisibility(View.VISIBLE);
		ImageView loadingImg = (ImageView) loadingView
				.findViewById(R.id.content_loading_view_img);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable loadingImgDrawable = (AnimationDrawable) loadingImg
				.getDrawable();
		loadingImgDrawable.start();
		return content;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load waits until the activity exists, because loadMessages needs getActivity()
		// to reach the queue.
		loadMessages(currentPage, false);
	}
	
	/**
	 * Only rows still in the request state get the confirmation dialog; long presses on other rows
	 * do nothing. position must be a valid index into messages.
	 */
	void showIgnoreDialog(int position){
		if (messages.get(position).getStatus() == STATUS_REQUEST) {
			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage(R.string.ignore_make_friend_req);
			dialog.setNegativeText(R.string.cancel);
			dialog.setPositiveText(R.string.ok);
			dialog.setNegativeListener(new IgnoreCancelClickListener(this, dialog));
			dialog.setPositiveListener(new IgnoreClickListener(this, position, dialog));
			dialog.show();
		}
	}
	
	/**
	 * Appends page and size to FRIEND_REQUEST_URL, so toPage 2 adds page=2 and size=10. isLoadMore
	 * tells the response listener to append rather than replace.
	 */
	void loadMessages(int toPage, final boolean isLoadMore){
		int page = toPage;
		String url = UrlBuilder.appendParam(FRIEND_REQUEST_URL, "page", page + "");
		url = UrlBuilder.appendParam(url, "size", PAGE_SIZE + "");
		FriendMessageRequest request = new FriendMessageRequest(url, 
				new FriendMessageResponseListener(this, isLoadMore, page),
				new FriendMessageErrorListener(this));
		request.setTag(requestTag);
		RequestQueueManager.getQueue(getActivity()).add(request);
	}
	
	/**
	 * Sends the action (1 agree, 2 refuse, 3 ignore) as yes along with the target uid.
	 * requestingImage stays visible until the reply or error listener hides it.
	 */
	void agreeFriend(String uid, int action){
		String url = UrlBuilder.appendParam(AGREE_FRIEND_URL, "yes", action + "");
		url = UrlBuilder.appendParam(url, "uid", uid);
		FriendRelationRequest request = new FriendRelationRequest(url, 
				new FriendRelationResponseListener(this, action), new AgreeFriendErrorListener(this));
		requestingImage.setVisibility(View.VISIBLE);
		request.setTag(requestTag);
		RequestQueueManager.getQueue(getActivity()).add(request);
	}
	
	/**
	 * Linear search that returns the first message with an equal uid, or null if none matches.
	 */
	private FriendMessage findMessageByUid(String uid){
		for(FriendMessage msg : messages){
			if(msg.getUid().equals(uid)){
				return msg;
			}
		}
		
		return null;
	}
	
	/**
	 * Passes the message's name and uid to the user info screen as bundle extras.
	 */
	void openUserInfo(FriendMessage message){
		Intent intent = new Intent(getActivity(),FindUserInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("user_info_name", message.getUname());
		bundle.putString("user_info_uid", message.getUid());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Stores false so isFirstTime returns false from then on; commit writes synchronously.
	 */
	void markFirstTimeDone(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_FIRST_TIME, false);
		editor.commit();
	}

	
	final boolean isFirstTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_FIRST_TIME, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels every pending request with this fragment's tag, so their listeners are not
		// delivered once the views are gone.
		RequestQueueManager.getQueue(getActivity()).cancelAll(requestTag);
	}
	
	/**
	 * Caches one row's child views and is kept as the row's tag, so a reused row skips the
	 * lookups.
	 */
	private class FriendViewHolder{
		CircleImageView thumbView;
		TextView descView;
		ImageButton agreeButton;
		TextView nameView;
		TextView stateView;
	}

	/**
	 * Adapter over the fragment's messages list. Every item id is 0, and fragment is exposed so
	 * AgreeClickListener can reach agreeFriend.
	 */
	class FriendMessageAdapter extends BaseAdapter {
		final MessageContentFragment fragment = MessageContentFragment.this;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		public FriendMessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		public FriendMessage getMessage(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			// A new row is inflated and its views cached; a recycled row brings its holder back
			// through the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_friend_req_item, null);
				holder = new FriendViewHolder();
				holder.thumbView = (CircleImageView) convertView.findViewById(R.id.msg_friend_thumb);
				holder.nameView = (TextView) convertView.findViewById(R.id.msg_friend_name);
				holder.descView = (TextView) convertView.findViewById(R.id.msg_friend_description);
				holder.agreeButton = (ImageButton) convertView.findViewById(R.id.msg_friend_agree_add_btn);
				holder.stateView = (TextView)convertView.findViewById(R.id.msf_friend_state_text);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}
			FriendMessage message = getMessage(position);
			String avatarUrl = message.getThumb();
			// Falls back to an avatar URL built from the uid when the message has none.
			if (TextUtils.isEmpty(avatarUrl)) {
				avatarUrl = AppUtils.getAvatarUrl(message.getUid());
			}
			ImageLoaderManager.getInstance(getActivity()).displayCircleImage(avatarUrl,
					holder.thumbView, R.drawable.mine_header_portrait);
			String username = message.getUname();
			// A fixed placeholder name is shown when the username is empty.
			if(TextUtils.isEmpty(username)){ 
				username = "用户名";
			}
			holder.nameView.setText(username);
			// Every field is reset first because a recycled row still shows the previous message;
			// the status branches below change only what differs.
			holder.agreeButton.setVisibility(View.GONE);
			holder.descView.setText("");
			holder.stateView.setText("");
			holder.stateView.setVisibility(View.GONE);
			holder.stateView.setTextColor(getResources().getColor(R.color.unit_name_text_color));
			// Only pending requests show the agree button. Agreed and ignored rows add a state
			// label, gray for ignored. Statuses with no branch, such as STATUS_REFUSE, keep the
			// blank description.
			if (message.getStatus() == STATUS_REQUEST) {
				holder.descView.setText(R.string.msg_req_make_friend);
				holder.agreeButton.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == STATUS_REFUSED_BY_USER) {
				holder.descView.setText(R.string.msg_refuse_make_friend);
			} else if (message.getStatus() == STATUS_AGREED) {
				holder.descView.setText(R.string.msg_req_make_friend);
				holder.stateView.setText(R.string.agreed);
				holder.stateView.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == STATUS_AGREED_BY_USER) {
				holder.descView.setText(R.string.msg_agree_make_friend);
			} else if(message.getStatus() == STATUS_IGNORED){
				holder.descView.setText(R.string.msg_user_ignore_friend_req);
				holder.stateView.setText(R.string.ignored);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView.setTextColor(getResources().getColor(R.color.text_gray_999999));
			} else if(message.getStatus() == STATUS_IGNORED_BY_USER){
				holder.descView.setText(R.string.msg_user_make_friend_req_be_ignored);
			}
			// A fresh listener is bound on every call, so a recycled button acts on this row's
			// message.
			holder.agreeButton.setOnClickListener(new AgreeClickListener(this, message));
			return convertView;
		}
	}
}
