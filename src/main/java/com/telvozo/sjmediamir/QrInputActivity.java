/*
 * Scans QR or PDF417 codes through an embedded barcode fragment, decodes the text and checks it
 * with AnswersStore, which also writes a report. When the check passes and the last readable menu
 * file named an associated item, that item gets the code's hash as its verification code and its
 * click actions run; otherwise the scanner restarts for the next code. The scanner restarts on
 * each resume, and the fragment is removed on destroy.
 */
package com.telvozo.sjmediamir;

import android.os.Bundle;
import android.widget.Toast;

import com.abhi.barcode.frag.libv2.BarcodeFragment;
import com.abhi.barcode.frag.libv2.IScanResultHandler;
import com.abhi.barcode.frag.libv2.ScanResult;
import com.google.zxing.BarcodeFormat;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.Debugger;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.EnumSet;

public class QrInputActivity extends ActionBarActivity implements IScanResultHandler, IFileUpdateListener {
    private BarcodeFragment barcodeFragment;
    private Item associatedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_input);

        barcodeFragment = (BarcodeFragment) getSupportFragmentManager().findFragmentById(R.id.sample);
        barcodeFragment.setScanResultHandler(QrInputActivity.this);
        // Decoding is limited to these two formats.
        barcodeFragment.setDecodeFor(EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417));

        updateScreenRootXml(this);
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date updatedAt) {
        XmlReader xmlReader = new XmlReader(this);
        Menu menu = xmlReader.getMenuStructure(fileName);
        // associatedItem stays null until a readable menu file arrives; scans made before that
        // are handled as simple reports.
        if (menu != null)
            associatedItem = menu.getAssociatedItem();
    }

    private void restartBarcode() {
        if (barcodeFragment != null)
            barcodeFragment.restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartBarcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeFragment != null)
            try {
                // The fragment is removed on destroy; any exception from the transaction is
                // printed instead of crashing.
                getSupportFragmentManager().beginTransaction().remove(barcodeFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void scanResult(ScanResult rawResult) {
        String s = null;
        try {
            // The scanned text is URL-decoded with windows-1251 for percent escapes; if that
            // charset is unsupported, s stays null.
            s = URLDecoder.decode(rawResult.getRawResult().getText(), "windows-1251");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Debugger.log(s);
        // A null result is ignored without restarting the scanner.
        if (s != null) {
            if (AnswersStore.checkQrAndWriteReport(this, s)) {
                // The hash of the decoded text becomes the associated item's verification code.
                String verificationCode = AnswersStore.getHashCodeAsString(s);
                if (associatedItem != null) {
                    associatedItem.setVerificationCode(verificationCode);
                    // On this path the scanner is not restarted; the item's click actions take
                    // over.
                    new OnClickHelper(this, associatedItem).doListenerActions();
                } else {
                    // simple report
                    restartBarcode();
                }
            } else {
                // A failed check shows an error and restarts scanning.
                Toast.makeText(this, getString(R.string.error_cant_verificate), Toast.LENGTH_LONG).show();
                restartBarcode();
            }
        }
    }
}
