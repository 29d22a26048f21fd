// Stand-in for the ucrop fork's crop screen (com.yalantis.ucrop.UCropActivity). It shows no crop
// UI: the image is kept whole. One image is copied to the output uri, which is returned under
// EXTRA_OUTPUT_URI; for several images each source path is returned unchanged, as a JSON array of
// {"outPutPath": path} in EXTRA_OUTPUT_URI. A failed copy returns RESULT_ERROR with the
// exception under EXTRA_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCropActivity extends Activity {
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        ArrayList<String> dataSource = in.getStringArrayListExtra(UCrop.EXTRA_DATA_SOURCE);
        try {
            if (dataSource != null && dataSource.size() > 1) {
                JSONArray out = new JSONArray();
                for (String path : dataSource) {
                    out.put(new JSONObject().put("outPutPath", path));
                }
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out.toString()));
            } else {
                Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
                Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                try (InputStream is = getContentResolver().openInputStream(source);
                     OutputStream os = getContentResolver().openOutputStream(output)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            }
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, e));
        }
        finish();
    }
}
