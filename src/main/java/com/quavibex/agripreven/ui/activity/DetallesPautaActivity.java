/*
 * Shows one Pauta received through the launching Intent: its title goes in a TextView and its text
 * goes in a WebView. A tab bar switches the WebView between the main content and the risks.
 * prepararElementos reads the Pauta into a field once, and the tab listener reads that field each
 * time a tab is selected.
 */
package com.quavibex.agripreven.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Pauta;

public class DetallesPautaActivity extends AppCompatActivity {
    private WebView webView;
    private Pauta pauta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_pauta);
        prepararElementos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here, so every selection goes to the superclass. That includes
        // the up arrow enabled in prepararElementos.
        return super.onOptionsItemSelected(item);
    }

    public void prepararElementos() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast needs the sender to have put a Pauta, as a Serializable, under the key
            // "pauta".
            this.pauta = (Pauta) extras.getSerializable("pauta");
        }

        TextView tituloPauta = (TextView) findViewById(R.id.tituloPautaDetalles);
        tituloPauta.setText(pauta.getTitulo());

        // Html.fromHtml parses the markup into styled text, and String.valueOf keeps only its
        // characters. The WebView therefore receives text with the tags already removed, even
        // though it is loaded as text/html.
        String contenidoInicial = String.valueOf(Html.fromHtml(pauta.getContenido()));
        webView = (WebView) findViewById(R.id.webViewContenido);
        // With a null base URL, the WebView loads the page as about:blank.
        webView.loadDataWithBaseURL(null, contenidoInicial, "text/html", "UTF-8", null);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayoutPautaDetalles);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String contenido= "";
                // Position 1 shows the risks. Every other position shows the main content,
                // including 0 and any extra tab, so tab 0 must stay the content tab.
                switch (tab.getPosition())
                {
                    case 1:
                        contenido= String.valueOf(Html.fromHtml(pauta.getRiesgos()));
                        break;
                    default:
                        contenido= String.valueOf(Html.fromHtml(pauta.getContenido()));
                        break;
                }
                webView.loadDataWithBaseURL(null, contenido, "text/html", "UTF-8", null);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }
}
