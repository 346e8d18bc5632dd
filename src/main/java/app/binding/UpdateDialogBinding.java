/*
 * Gives typed access to the update dialog's views. inflate builds the dialog layout and hands its
 * root to bind, which looks up each child by ID and packs the results into one holder whose fields
 * never change. Code can also call bind directly on a root that was inflated elsewhere. After a
 * successful bind, every field is set and none is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import res.R;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the update dialog layout. {@code bind} resolves each child
 * view by ID and throws a {@link NullPointerException} naming the first missing one.
 */
public final class UpdateDialogBinding {

    /**
     * Root of the layout; bind casts the root it receives to FrameLayout, so a root of any other
     * type fails with ClassCastException.
     */
    public final FrameLayout rootView;

    /**
     * Each child field is filled from the view with the matching ID, and the object is only built
     * once all seven are found.
     */
    public final TextView btnComment;
    public final TextView contentText;
    public final ImageView ivRocket;
    public final TextView titleText;
    public final AppCompatTextView tvCancel;
    public final AppCompatTextView tvOk;
    public final TextView tvVersion;

    public UpdateDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView btnComment, @NonNull TextView contentText, @NonNull ImageView ivRocket, @NonNull TextView titleText, @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOk, @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.btnComment = btnComment;
        this.contentText = contentText;
        this.ivRocket = ivRocket;
        this.titleText = titleText;
        this.tvCancel = tvCancel;
        this.tvOk = tvOk;
        this.tvVersion = tvVersion;
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is neither attached nor given layout params by a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent goes in with attachToRoot false so that its layout params can apply to the
        // root while attaching stays manual below; a true attachToParent requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.layout_update_dialog, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static UpdateDialogBinding bind(@NonNull View root) {
        // Holds the ID of the lookup in progress. When a lookup returns null the nesting falls
        // through with this still set, so the message below names exactly that view. For example,
        // if btn_comment and content_text are found but iv_rocket is not, id stays R.id.iv_rocket
        // and the later lookups never run.
        int id;
        //noinspection ResourceType
        id = R.id.btn_comment;
        TextView btnComment = (TextView) ViewBindings.findChildViewById(root, id);
        if (btnComment != null) {
            //noinspection ResourceType
            id = R.id.content_text;
            TextView contentText = (TextView) ViewBindings.findChildViewById(root, id);
            if (contentText != null) {
                //noinspection ResourceType
                id = R.id.iv_rocket;
                ImageView ivRocket = (ImageView) ViewBindings.findChildViewById(root, id);
                if (ivRocket != null) {
                    //noinspection ResourceType
                    id = R.id.title_text;
                    TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
                    if (titleText != null) {
                        //noinspection ResourceType
                        id = R.id.tv_cancel;
                        AppCompatTextView tvCancel = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
                        if (tvCancel != null) {
                            //noinspection ResourceType
                            id = R.id.tv_ok;
                            AppCompatTextView tvOk = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
                            if (tvOk != null) {
                                //noinspection ResourceType
                                id = R.id.tv_version;
                                TextView tvVersion = (TextView) ViewBindings.findChildViewById(root, id);
                                if (tvVersion != null) {
                                    return new UpdateDialogBinding((FrameLayout) root, btnComment, contentText, ivRocket, titleText, tvCancel, tvOk, tvVersion);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
