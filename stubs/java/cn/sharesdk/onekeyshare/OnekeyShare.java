/*
 * Stand-in for ShareSDK's one-key share panel cn.sharesdk.onekeyshare.OnekeyShare. show(Context)
 * opens a plain panel with a "Share" entry and the app's own entries (setCustomerLogo). Picking
 * "Share" sends nothing anywhere: it records what was shared in the log under the tag "ShareSDK"
 * and reports success with the toast the SDK shows when no callback is set.
 */
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String titleUrl;
    private boolean disableSSO;
    private final List<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();

    private static class CustomerLogo {
        Bitmap logo;
        String label;
        View.OnClickListener listener;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        CustomerLogo cl = new CustomerLogo();
        cl.logo = logo;
        cl.label = label;
        cl.listener = listener;
        customerLogos.add(cl);
    }

    /**
     * In this stub the flag only flips the sso value written to the share log and nothing is
     * authorized, whereas ShareSDK uses it to skip client SSO and authorize through its web page.
     */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void show(final Context context) {
        final Dialog dialog = new Dialog(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);

        TextView share = new TextView(context);
        share.setText("Share");
        share.setPadding(pad, pad, pad, pad);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.i("ShareSDK", "share title=" + title + " text=" + text + " imageUrl=" + imageUrl
                        + " url=" + url + " titleUrl=" + titleUrl + " sso=" + !disableSSO);
                Toast.makeText(context, "Share completed", Toast.LENGTH_SHORT).show();
            }
        });
        panel.addView(share);

        for (final CustomerLogo cl : customerLogos) {
            TextView entry = new TextView(context);
            entry.setText(cl.label);
            entry.setPadding(pad, pad, pad, pad);
            if (cl.logo != null) {
                entry.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), cl.logo), null, null, null);
            }
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cl.listener != null) {
                        cl.listener.onClick(v);
                    }
                }
            });
            panel.addView(entry);
        }
        dialog.setContentView(panel);
        dialog.show();
    }
}
