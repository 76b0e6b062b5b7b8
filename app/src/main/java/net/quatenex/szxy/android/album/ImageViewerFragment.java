/*
 * Shows one image full-screen in a zoomable PhotoView and picks how to load it from an integer
 * load type passed in the fragment arguments. Types 1, 3 and 4 go through ImageLoader2 with a
 * completion callback. Type 2 reads a local chat image file and, when it is absent and the message
 * is incoming, downloads it on a background thread while showing a percentage. A tap closes the
 * host activity, and a long press opens a menu chosen by load type that offers saving or sharing
 * to a class album or a system group. Arguments are read in onCreate, views are built in
 * onCreateView and loading starts in onActivityCreated, so the callback and views exist before any
 * load reports back.
 */
package net.quatenex.szxy.android.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.view.photoview.PhotoView;
import com.obnetec.bigappleui.view.photoview.PhotoViewAttacher;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.SystemGroupListActivity;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dialog.ListDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.LabeledItem;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.message.EntityMapCache;
import net.quatenex.szxy.android.message2.MessageCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.DisplayConfigs;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ImageViewerFragment extends Fragment
{

    /**
     * Created in onCreate and shared by every ImageLoader2 call; for types 1 and 3 it is also
     * given a cached thumbnail as the loading bitmap.
     */
    public BitmapDisplayConfig displayConfig;
    private String imageUrl;
    /**
     * Values 1 to 4 select both the loading path in onActivityCreated and the long-press menu; any
     * other value loads nothing and makes long press do nothing.
     */
    private int loadType;
    /**
     * Compared with ToType.GROUP to decide whether a type 2 image can be shared to a class album,
     * and passed to ToType.valueOf to build the download request; it is 0 when the argument was
     * never set.
     */
    private int toTypeId;
    private ProgressBar progressBar;
    private LoginedUser loginedUser;
    private String msgId;
    /**
     * When true, a missing local file for a type 2 image is not downloaded and the view keeps
     * whatever getImageDrawable returned.
     */
    private boolean msgIsOut;
    private TextView progressText;
    /**
     * Created with no Looper argument, so it posts to the thread that built the fragment; the
     * download thread uses it for every view update.
     */
    private final Handler handler = new Handler();
    private PhotoView photoView;
    /**
     * Holds the type 2 download thread, whose run method checks its own interrupt flag once the
     * send returns and then only clears the progress views.
     */
    private Thread loadThread;
    /**
     * Set by the loader's completion callback, and for chat images (type 2) when the local image
     * is shown. saveImage and resolveLocalPath write this bitmap, so they hold the last image shown.
     */
    private Bitmap bitmap;
    /**
     * Starts as an immutable empty list and is replaced by a fresh load each time the type 3 share
     * action runs; filterSystemGroups then removes the system-group entries from it.
     */
    private List<MsgList> msgList = Collections.emptyList();
    protected MsgListDao messageService = DaoRegistry.getMsgListDao();

    /**
     * Stores only the URL and load type, so onCreate later reads toTypeId as 0, msgId and
     * loginedUser as null, and msgIsOut as false.
     */
    public static ImageViewerFragment newInstance(String imageUrl, int loadType)
    {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("image.url", imageUrl);
        args.putInt("load.type", loadType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance but also puts the user in the arguments, which the share actions need
     * for the account and class ids.
     */
    public static ImageViewerFragment newInstanceWithUser(String imageUrl, int loadType, LoginedUser user)
    {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("image.url", imageUrl);
        args.putInt("load.type", loadType);
        args.putSerializable("logined_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The field assignment is overwritten when onCreate reassigns loginedUser from the arguments,
     * so the bundle entry is the value the fragment uses.
     */
    public static ImageViewerFragment newInstanceWithMessage(String imageUrl, int loadType, int toTypeId, String msgId, boolean msgIsOut, LoginedUser user)
    {
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.loginedUser = user;
        Bundle args = new Bundle();
        args.putSerializable("logined_user", user);
        args.putString("image.url", imageUrl);
        args.putInt("load.type", loadType);
        args.putInt("to.typeId", toTypeId);
        args.putString("msg.id", msgId);
        args.putBoolean("param.msg.is.out", msgIsOut);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads every argument, whichever factory was used; keys that were not set come back as null,
     * 0 or false.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments().getString("image.url");
        loadType = getArguments().getInt("load.type");
        toTypeId = getArguments().getInt("to.typeId");
        msgId = getArguments().getString("msg.id");
        loginedUser = (LoginedUser) getArguments().getSerializable("logined_user");
        msgIsOut = getArguments().getBoolean("param.msg.is.out");
        displayConfig = new BitmapDisplayConfig();
        // loadFailed hides the spinner and, except for type 4, shows a toast; loadCompleted sets
        // the image and keeps its bitmap for saving and sharing.
        displayConfig.setImageLoadCallBack(new ImageLoadCallBack()
        {

            public void loadFailed(ImageView imageView, BitmapDisplayConfig bitmapDisplayConfig)
            {
                // Type 4 failures are silent apart from hiding the spinner.
                if (loadType != 4)
                {
                    ToastHelper.showShortToast(getActivity(), "图片下载失败");
                }
                progressBar.setVisibility(View.GONE);
            }

            public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig)
            {
                imageView.setImageBitmap(bitmap);
                ImageViewerFragment.this.bitmap = bitmap;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.viewimage_fragment, container, false);
        photoView = (PhotoView) root.findViewById(R.id.imageView);
        progressText = (TextView) root.findViewById(R.id.progressTextView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
        {

            // A tap anywhere on the photo finishes the whole host activity, not just this
            // fragment.
            public void onPhotoTap(View view, float x, float y)
            {
                getActivity().finish();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener()
        {

            public boolean onLongClick(View v)
            {
                // The menu differs by load type: type 1 offers saving, type 2 offers saving plus
                // class-album sharing for group chats, type 3 offers saving plus sharing to a
                // system group.
                switch (loadType)
                {
                    case 1:
                        List<String> items = new ArrayList();
                        items.add("保存图片");
                        ListDialog.Builder listDialogBuilder = new ListDialog.Builder(getActivity());
                        listDialogBuilder.setItems(items, new android.content.DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The list has a single entry, so any click means save and which
                                // is ignored.
                                saveImage();
                            }
                        });
                        Dialog dlg = listDialogBuilder.create();
                        dlg.show();
                        // The width is changed after show() and written back with setAttributes;
                        // 600 is passed through DisplayUtils.scaleByWidth to size it for the
                        // current screen.
                        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                        lp.width = DisplayUtils.scaleByWidth(getActivity(), 600);
                        dlg.getWindow().setAttributes(lp);
                        break;
                    case 2:
                        // Only images from group chats get the share-to-class-album choice; other
                        // chats fall through to the plain save list.
                        if (toTypeId == ToType.GROUP.getValue())
                        {
                            final PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(getActivity(), 2);
                            photoSelectDialog.setChooseAlbumListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    saveImage();
                                    photoSelectDialog.dismiss();
                                }
                            });
                            photoSelectDialog.setTakePhotoListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The class id string is comma-separated: for example "12,15"
                                    // splits into 2 parts and opens ChangeClassListActivity to
                                    // pick a class, while "12" gives 1 part and asks for
                                    // confirmation directly.
                                    if (loginedUser.getClassId().split(",").length > 1)
                                    {
                                        Intent i = new Intent();
                                        i.setClass(getActivity(), ChangeClassListActivity.class);
                                        // resolveLocalPath writes the current bitmap to a new file
                                        // when the URL starts with http, so the picker receives a
                                        // local path.
                                        i.putExtra(ChangeClassListActivity.SHARE_IMAGE_URL_EXTRA, resolveLocalPath(imageUrl));
                                        getActivity().startActivity(i);
                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    }
                                    else
                                    {
                                        new TwoButtonDialog(getActivity(), R.style.dialog, "确定分享到班级相册", "确定", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1)
                                            {
                                                PhotoSharer photoSharer = new PhotoSharer(getActivity());
                                                // Uploads with the unresolved imageUrl and the whole
                                                // classId string, which here holds a single id.
                                                photoSharer.uploadClassPhoto(loginedUser, imageUrl, loginedUser.getClassId());
                                            }
                                        }, "取消", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1)
                                            {
                                                arg0.cancel();
                                            }
                                        }).show();
                                    }
                                }
                            });
                            photoSelectDialog.show();
                        }
                        else
                        {
                            // Images from non-group chats only get the save entry, laid out the
                            // same way as type 1.
                            List<String> items_other = new ArrayList();
                            items_other.add("保存图片");
                            ListDialog.Builder lb = new ListDialog.Builder(getActivity());
                            lb.setItems(items_other, new android.content.DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    saveImage();
                                }
                            });
                            Dialog dialog = lb.create();

                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = DisplayUtils.scaleByWidth(getActivity(), 600);
                            dialog.getWindow().setAttributes(params);
                        }

                        break;
                    case 3:
                        // Type 3 reuses the PhotoSelectDialog, but its second action shares to a
                        // system group instead of a class album.
                        final PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(getActivity(), 1);
                        photoSelectDialog.setChooseAlbumListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                saveImage();
                                photoSelectDialog.dismiss();
                            }
                        });
                        photoSelectDialog.setTakeVideoListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Message lists are reloaded on every tap, and filterSystemGroups
                                // removes the system-group entries from this freshly loaded list.
                                msgList = messageService.loadMsgLists(loginedUser.getAccountId());
                                List<MsgList> toMsgList = new ArrayList<MsgList>();
                                List<MsgList4SystemGroup> systemGroupList = filterSystemGroups(msgList);
                                Intent i = new Intent();
                                // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from
                                // receiving onUserLeaveHint when the group list is opened.
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                // More than one system group opens a picker, exactly one asks for
                                // confirmation, and none shows a toast.
                                if (systemGroupList.size() > 1)
                                {
                                    i.setClass(getActivity(), SystemGroupListActivity.class);
                                    // The cast is valid because filterSystemGroups returns an
                                    // ArrayList, which is Serializable.
                                    i.putExtra("systemGroupList", (Serializable) systemGroupList);
                                    i.putExtra("share_sysgroup_imageUrl", resolveLocalPath(imageUrl));
                                    getActivity().startActivity(i);
                                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                                else
                                {
                                    if (!Validators.isEmpty(systemGroupList))
                                    {
                                        final MsgList4SystemGroup mList = systemGroupList.get(0);
                                        new TwoButtonDialog(getActivity(), R.style.dialog, "确定分享给:" + mList.getName(), "确定", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // 本地图片
                                                String imageUrl_new = resolveLocalPath(imageUrl);
                                                // The path is resolved only when the user confirms,
                                                // so the file is written from the bitmap shown at
                                                // that moment.
                                                PhotoSharer photoSharer = new PhotoSharer(getActivity());
                                                photoSharer.sharePhoto(loginedUser, imageUrl_new, mList);
                                            }
                                        }, "取消", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1)
                                            {
                                                arg0.cancel();
                                            }
                                        }).show();

                                    }
                                    else
                                    {
                                        ToastHelper.showShortToast(getActivity(), "暂无班级群组");
                                    }

                                }
                                // Dismissed in all three branches, after the picker has started or
                                // the confirm dialog has been shown.
                                photoSelectDialog.dismiss();
                            }
                        });
                        photoSelectDialog.show();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the long click unconsumed, so the view's default
                // long-click handling still runs after the menu opens.
                return false;
            }
        });
        // Assigned after the listeners are set up, which works because they read progressBar only
        // when they fire.
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        return root;
    }



    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        switch(loadType)
        {
        case 1:
            // A thumbnail cached under the same URL with thumbnailConfig is shown as the
            // placeholder while the full image loads.
            Bitmap lastLimitedBitMap = ImageLoader2.getBitmapFromCache2(imageUrl, DisplayConfigs.thumbnailConfig);
            if(lastLimitedBitMap != null)
                displayConfig.setLoadingBitmap(lastLimitedBitMap);
            ImageLoader2.displayWithConfig(photoView, imageUrl, displayConfig);
            break;

        case 2:
            // Existence is checked before the drawable is set, and it decides whether a download
            // is needed.
            boolean exists = MediaFileUtils.imageExists(imageUrl);
            photoView.setImageDrawable(MediaFileUtils.getImageDrawable(imageUrl));
            // Only a BitmapDrawable yields a bitmap; otherwise the field keeps its previous value,
            // which may be null.
            if (photoView.getDrawable() instanceof BitmapDrawable) bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
            // 需要下载
            if (!exists && !msgIsOut)
            {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText("0%");
                loadThread = new Thread()
                {
                    public void run()
                    {
                        // The send returns only after the request ends, giving true on success, so
                        // it has to run off the UI thread.
                        boolean complete = MessageClient.getInstance().sendWithProgress(null, new ImageMessage(ToType.valueOf(toTypeId), msgId),
                        // 更新下载进度
                                new MessageCallback()
                                {
                                    // downloadTotal is shown as a percentage and posted through
                                    // the handler, so the TextView is touched only on the
                                    // handler's thread.
                                    public void onChanged(final int downloadTotal)
                                    {
                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                progressText.setText(downloadTotal + "%");
                                            }
                                        });
                                    }
                                });
                        // If the thread was interrupted, only the progress views are cleared:
                        // there is no toast and the image is not reloaded.
                        if (Thread.currentThread().isInterrupted())
                        {
                            handler.post(new Runnable()
                            {
                                public void run()
                                {

                                    progressBar.setVisibility(View.GONE);
                                    progressText.setText("");
                                }
                            });
                            return;
                        }

                        // 下载失败
                        if (!complete)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressBar.setVisibility(View.GONE);
                                    progressText.setText("");
                                    ToastHelper.showShortToast(getActivity(), "下载图片失败，请稍后重试");
                                }
                            });

                        }
                        else
                        {
                            // The file is decoded on the worker thread, and only setting the
                            // drawable is posted.
                            final Drawable drawable = MediaFileUtils.getImageDrawable(imageUrl);
                            handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    photoView.setImageDrawable(drawable);
                                    // Refreshes the bitmap field so that saving and sharing use
                                    // the downloaded image instead of the earlier placeholder.
                                    if (drawable instanceof BitmapDrawable) bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    progressBar.setVisibility(View.GONE);
                                    progressText.setText("");
                                }
                            });
                        }
                    }
                };
                loadThread.start();
            }
            break;
        case 3:
            // Same as type 1: the cached thumbnail is used as the placeholder before the full
            // load.
            Bitmap bitmap1 = ImageLoader2.getBitmapFromCache2(imageUrl, DisplayConfigs.thumbnailConfig);
            if(bitmap1 != null)
            {
                displayConfig.setLoadingBitmap(bitmap1);
            }
            ImageLoader2.displayWithConfig(photoView, imageUrl, displayConfig);
            break;
        case 4:
            // Clears ImageLoader2's second cache before displaying and sets no thumbnail
            // placeholder.
            ImageLoader2.clearCache2();
            ImageLoader2.displayWithConfig(photoView, imageUrl, displayConfig);
            break;
        default:
            break;
        }

    }

    /**
     * Splits messageList in place: each entry whose toId is a key in the account's entity map is
     * wrapped, given the LabeledItem's count as its type and removed from the input. For example,
     * with toIds A, B and C and only B in the map, it returns one wrapper for B and leaves the
     * input as A and C. The input must support Iterator.remove.
     */
    public List<MsgList4SystemGroup> filterSystemGroups(List<MsgList> messageList)
    {
        List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
        Map<String, LabeledItem> entityMap = EntityMapCache.getEntityMap(getActivity(), loginedUser.getAccountId());
        for (Iterator<MsgList> it = messageList.iterator(); it.hasNext();)
        {
            MsgList msgList = it.next();
            if (entityMap.containsKey(msgList.getToId()))
            {
                LabeledItem labeledItem = entityMap.get(msgList.getToId());
                MsgList4SystemGroup msgList4SystemGroup = new MsgList4SystemGroup(msgList);
                msgList4SystemGroup.setType(labeledItem.getCount());
                systemGroupList.add(msgList4SystemGroup);
                it.remove();
            }
        }
        return systemGroupList;
    }

    // 根据服务器地址取本地地址
    private String resolveLocalPath(String url)
    {
        // The file name is the current time in milliseconds, so each call creates a new file.
        String localPath = StoragePaths.downloadPath + new Date().getTime() + ".jpg";
        // Both http and https URLs match and get a local copy made from the shown bitmap; any
        // other string is taken as a local path and returned unchanged, without writing a file.
        if (url.startsWith("http"))
        {
            ImageUtils.saveBitmapAsPng(bitmap, localPath);
            // The null MIME-type and callback arguments let the media scanner infer the type and
            // report nothing back.
            MediaScannerConnection.scanFile(getActivity(), new String[] { localPath }, null, null);
            return localPath;
        }
        else
        {
            return url;
        }

    }

    // 保存图片到本地
    private void saveImage()
    {
        // Every save writes a new millisecond-stamped file, so repeated saves of one image leave
        // separate copies.
        String imagePath = StoragePaths.downloadPath + new Date().getTime() + ".jpg";
        ImageUtils.saveBitmapAsPng(bitmap, imagePath);
        MediaScannerConnection.scanFile(getActivity(), new String[] { imagePath }, null, null);
        // The toast names only the directory, not the generated file name.
        ToastHelper.showShortToast(getActivity(), "图片已保存至" + StoragePaths.downloadPath);
    }
}
