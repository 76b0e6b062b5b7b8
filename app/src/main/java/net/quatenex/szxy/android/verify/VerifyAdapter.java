/*
 * List adapter for requests to join a class. Each row shows a name and phone and, depending on
 * state, either agree and refuse buttons ("0"), an agreed label ("1") or a refused label (any
 * other value). A button click writes the new state into the item at once, disables the button and
 * opens showConfirmDialog, which reads that state for its message and sends the item through
 * AuditOrderTask. The dialog reports back through an ActionCallback: true turns the row into the
 * matching label, and false re-enables the button. On cancel or task error the item's state
 * returns to "0".
 */
package net.quatenex.szxy.android.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.verify.Verify;
import net.quatenex.szxy.android.verify2.AuditOrderTask;
import net.quatenex.szxy.android.util.ToastHelper;

public class VerifyAdapter extends BaseAdapter {
	private Activity activity;
	private LoginedUser user;
	private List<Verify> verifies;

	public VerifyAdapter(Activity context, LoginedUser currentUser, List<Verify> verifies) {
		this.activity = context;
		this.user = currentUser;
		this.verifies = verifies;
	}

	@Override
	public int getCount() {
		return verifies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		final View view = LayoutInflater.from(activity).inflate(R.layout.listview_verify_item, null);
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		TextView phoneText = (TextView) view.findViewById(R.id.phoneText);
		final Button agreeBtn = (Button) view.findViewById(R.id.agreeBtn);
		final Button refuseBtn = (Button) view.findViewById(R.id.refuseBtn);
		final TextView stateText = (TextView) view.findViewById(R.id.stateText);

		final Verify verify = verifies.get(position);
		nameText.setText(verify.getName());
		phoneText.setText(verify.getPhone());
		// Any state other than "0" or "1", including null, shows the refused label.
		if ("0".equals(verify.getState())) {
			agreeBtn.setVisibility(View.VISIBLE);
			refuseBtn.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.GONE);
		} else if ("1".equals(verify.getState())) {
			agreeBtn.setVisibility(View.GONE);
			refuseBtn.setVisibility(View.GONE);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText("已同意");
			stateText.setTextColor(activity.getResources().getColor(R.color.color_light_black1));
		} else {
			agreeBtn.setVisibility(View.GONE);
			refuseBtn.setVisibility(View.GONE);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText("已拒绝");
			stateText.setTextColor(activity.getResources().getColor(R.color.color_hint_text));
		}

		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the dialog because showConfirmDialog and the audit request both read
				// it. Example: agree sets "1", so the dialog asks for approval.
				verify.setState("1");
				agreeBtn.setEnabled(false);
				showConfirmDialog(verify, new ActionCallback() {
					@Override
					public void onAction(Object... params) {
						// params[0] is a Boolean: true after a successful audit, false after
						// cancel or a task error.
						boolean success = (Boolean) params[0];
						if (success) {
							agreeBtn.setVisibility(View.GONE);
							refuseBtn.setVisibility(View.GONE);
							stateText.setVisibility(View.VISIBLE);
							stateText.setText("已同意");
							stateText.setTextColor(activity.getResources().getColor(R.color.color_light_black1));
						} else {
							agreeBtn.setEnabled(true);
						}
					}
				});

			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "2" leads showConfirmDialog to its refusal message, since only "1" yields the
				// approval message.
				verify.setState("2");
				refuseBtn.setEnabled(false);
				showConfirmDialog(verify, new ActionCallback() {
					@Override
					public void onAction(Object... params) {
						boolean success = (Boolean) params[0];
						if (success) {
							agreeBtn.setVisibility(View.GONE);
							refuseBtn.setVisibility(View.GONE);
							stateText.setVisibility(View.VISIBLE);
							stateText.setText("已拒绝");
							stateText.setTextColor(activity.getResources().getColor(R.color.color_hint_text));
						} else {
							refuseBtn.setEnabled(true);
						}
					}
				});
			}
		});

		return view;
	}

	public void showConfirmDialog(final Verify verify, final ActionCallback callback) {
		// Any state other than "1" picks the refusal text.
		String msg = "1".equals(verify.getState()) ? "您确认同意该学生加入本班级吗？" : "您确认拒绝该学生加入本班级吗？";
		TwoButtonDialog tbDialog = new TwoButtonDialog(activity, R.style.dialog, msg, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The dialog stays open while the task runs; each result path calls back and then
				// dismisses it.
				AuditOrderTask auditOrderTask = new AuditOrderTask(activity, user);
				auditOrderTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result result) {
						callback.onAction(true);
						ToastHelper.showShortToast(activity, result.getMessage());
						dialog.dismiss();
					}
				});
				auditOrderTask.setFailureCallback(new ErrorCallback() {
					@Override
					public void onError(Result result) {
						callback.onAction(false);
						ToastHelper.showShortToast(activity, result.getMessage());
						// Reset after calling back with false, so a rebuilt row shows the buttons
						// again.
						verify.setState("0");
						dialog.dismiss();
					}
				});
				auditOrderTask.execute(new KeyValuePair(verify));
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onAction(false);
				verify.setState("0");
				dialog.dismiss();
			}
		});
		// Not cancelable, so back or an outside touch cannot close it; it closes only through the
		// paths below the two buttons, and each of those calls back.
		tbDialog.setCancelable(false);
		tbDialog.show();
	}

	public void setVerifies(List<Verify> verifies) {
		// Replaces the list reference and refreshes, so getCount and getView use the new items.
		this.verifies = verifies;
		super.notifyDataSetChanged();
	}

}
