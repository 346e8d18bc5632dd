/*
 * Builds and holds the web screen's views. inflate creates the web layout and passes its root to
 * bind, which finds a WebView and five no-network views by ID. The holder is only constructed when
 * all six exist; otherwise bind throws a NullPointerException naming the first view not found, in
 * the order the lookups run.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class WebLayoutBinding {

    /**
     * The same FrameLayout that bind received as its root, also returned by getRootView.
     */
    public final FrameLayout rootView;

    public final TextView noNetworkDesc;
    public final ImageView noNetworkIcon;
    public final TextView noNetworkRetry;
    public final TextView noNetworkTitle;
    public final LinearLayout noNetworkView;
    public final WebView webView;

    public WebLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView noNetworkDesc, @NonNull ImageView noNetworkIcon, @NonNull TextView noNetworkRetry, @NonNull TextView noNetworkTitle, @NonNull LinearLayout noNetworkView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.noNetworkDesc = noNetworkDesc;
        this.noNetworkIcon = noNetworkIcon;
        this.noNetworkRetry = noNetworkRetry;
        this.noNetworkTitle = noNetworkTitle;
        this.noNetworkView = noNetworkView;
        this.webView = webView;
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static WebLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root stays unattached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_web, parent, false);
        // Attaching is done here, not by the inflater, so the parent only adds layout params
        // above; this path requires a non-null parent.
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static WebLayoutBinding bind(@NonNull View root) {
        // Keeps the ID of the current lookup so that, after any null result, the code below
        // reports that view. For example, with no_network_desc and no_network_icon present but
        // no_network_retry missing, the message names no_network_retry and no later lookup runs.
        int id;
        //noinspection ResourceType
        id = R.id.no_network_desc;
        TextView noNetworkDesc = (TextView) ViewBindings.findChildViewById(root, id);
        if (noNetworkDesc != null) {
            //noinspection ResourceType
            id = R.id.no_network_icon;
            ImageView noNetworkIcon = (ImageView) ViewBindings.findChildViewById(root, id);
            if (noNetworkIcon != null) {
                //noinspection ResourceType
                id = R.id.no_network_retry;
                TextView noNetworkRetry = (TextView) ViewBindings.findChildViewById(root, id);
                if (noNetworkRetry != null) {
                    //noinspection ResourceType
                    id = R.id.no_network_title;
                    TextView noNetworkTitle = (TextView) ViewBindings.findChildViewById(root, id);
                    if (noNetworkTitle != null) {
                        //noinspection ResourceType
                        id = R.id.no_network_view;
                        LinearLayout noNetworkView = (LinearLayout) ViewBindings.findChildViewById(root, id);
                        if (noNetworkView != null) {
                            //noinspection ResourceType
                            id = R.id.web_view;
                            WebView webView = (WebView) ViewBindings.findChildViewById(root, id);
                            if (webView != null) {
                                // Each cast assumes the layout's view types; a view of another
                                // type under one of these IDs, or a root that is not a
                                // FrameLayout, fails with ClassCastException rather than the
                                // missing-view message.
                                return new WebLayoutBinding((FrameLayout) root, noNetworkDesc, noNetworkIcon, noNetworkRetry, noNetworkTitle, noNetworkView, webView);
                            }
                        }
                    }
                }
            }
        }
        // Only reached when some lookup returned null; the resource name makes the failing ID
        // readable in the exception text.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
