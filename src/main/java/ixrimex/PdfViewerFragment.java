/*
 * Shows one document, whose link comes in the fragment arguments under "doc_link", in a WebView
 * through the Google Docs viewer. onViewCreated rewrites the link's host and loads the viewer
 * page. onDetach blanks and hides the WebView and sets fragmentdetached. The inner Callback checks
 * that flag on every navigation, so the WebView is blanked again if it navigates after detach.
 */
package ixrimex;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.barteksc.pdfviewer.PDFView;

import elections.usa.tech.R;

public class PdfViewerFragment extends Fragment {

    PDFView pdfView;
    private WebView id_web_view;
    private boolean fragmentdetached=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires an arguments bundle with a non-null "doc_link"; if the bundle or the key is
        // missing, the replace calls below throw.
        String doc_link = getArguments().getString("doc_link");

        id_web_view = (WebView) view.findViewById(R.id.id_web_view);
        id_web_view.setVisibility(View.VISIBLE);
        id_web_view.getSettings().setJavaScriptEnabled(true);
        id_web_view.getSettings().setPluginState(WebSettings.PluginState.ON);
        id_web_view.setWebViewClient(new Callback());
        // documents are served from the admin host and rendered through the Google Docs viewer
        String documentUrl = doc_link.replace("http://portal","http://admin.portal")
                .replace("https://portal","https://admin.portal");
        id_web_view.loadUrl("https://docs.google.com/gview?embedded=true&url="
                + Uri.encode(documentUrl));

    }


    @Override
    public void onDetach() {
        super.onDetach();
        id_web_view.loadUrl("about:blank");
        id_web_view.setVisibility(View.GONE);
        fragmentdetached=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // After detach, any further page the viewer tries to open clears the WebView and hides
            // it again, repeating what onDetach did.
            if (fragmentdetached) {
                id_web_view.loadUrl("about:blank");
                id_web_view.setVisibility(View.GONE);
            }
            // Returning false lets the WebView load the URL itself, both before and after detach.
            return false;
        }
    }
}
