/*
 * Builds a colour with three RGB seek bars or by touching a colour-wheel image, previews it in a
 * circle button and sends it at once over BLE. Touch picks only move the seek bars, so both inputs
 * end in onProgressChanged, the single path that updates the preview and writes the frame. Tapping
 * the preview appends the current colour as six hex digits to hexStringColor and shows it in
 * colorSelectView with a "01" or "00" suffix, chosen by the radio buttons. Save stores the view's
 * string under a preference key picked by the "id" extra, then finishes.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;
import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;
import com.zalnevio.hangbing.rgbmusic.view.CircleButton;
import com.zalnevio.hangbing.rgbmusic.view.CustomLinearLayout;
import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.litesuits.bluetooth.utils.BaseBluetoothActivity;

public class CustomModeActivity extends BaseBluetoothActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {


    private SeekBar rSeekBar;
    private SeekBar gSeekBar;
    private SeekBar bSeekBar;

    private TextView rTextView;
    private TextView gTextView;
    private TextView bTextView;

    private TextView titleBack;
    private TextView titleSave;

    private CircleButton colorView;
    private ImageView colorPicker;
    private int selectColor;
    private Bitmap bitmap;

    /**
     * Latest channel values, shared by the preview, the BLE frame and addColor.
     */
    private int r;
    private int g;
    private int b;

    /**
     * Picked colours accumulate here at six hex characters each, with no suffix.
     */
    private String hexStringColor = "";

    private float centerX = 0;
    private float centerY = 0;
    /**
     * Holds the squared radius, centerX², because onTouch compares it with a squared distance and
     * never takes a square root.
     */
    private float radius = 0;


    private CustomLinearLayout colorSelectView;
    private RadioButton radioTiao;
    private RadioButton radioJian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mode);
        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void initViews() {
        rSeekBar = (SeekBar) findViewById(R.id.rSeekBar);
        gSeekBar = (SeekBar) findViewById(R.id.gSeekBar);
        bSeekBar = (SeekBar) findViewById(R.id.bSeekBar);

        rTextView = (TextView) findViewById(R.id.rTextView);
        gTextView = (TextView) findViewById(R.id.gTextView);
        bTextView = (TextView) findViewById(R.id.bTextView);

        titleBack = (TextView) findViewById(R.id.titleBack);
        titleSave = (TextView) findViewById(R.id.titleSave);

        colorView = (CircleButton) findViewById(R.id.colorView);
        colorPicker = (ImageView) findViewById(R.id.colorPicker);

        colorSelectView = (CustomLinearLayout) findViewById(R.id.colorSelectView);

        radioTiao = (RadioButton)findViewById(R.id.radioTiao);
        radioJian = (RadioButton)findViewById(R.id.radioJian);
    }

    @Override
    protected void initValues() {

        String str = getIntent().getStringExtra("color");
        // The incoming "color" string is only displayed; hexStringColor is not seeded from it.
        colorSelectView.setColorShow(str);
    }

    @Override
    protected void initListeners() {
        rSeekBar.setOnSeekBarChangeListener(this);
        gSeekBar.setOnSeekBarChangeListener(this);
        bSeekBar.setOnSeekBarChangeListener(this);
        colorPicker.setOnTouchListener(this);
        colorView.setOnClickListener(this);

        titleBack.setOnClickListener(this);
        titleSave.setOnClickListener(this);
    }

    /**
     * Called lazily on the first touch, by which time the image has been drawn, so the drawing
     * cache yields a bitmap of the wheel.
     */
    private void initBitmap() {
        colorPicker.setDrawingCacheEnabled(true);
        bitmap = colorPicker.getDrawingCache();
        centerX = bitmap.getWidth() / 2;
        centerY = bitmap.getHeight() / 2;
        // The circle is taken to span the image width. For a width of 400, centerX is 200 and
        // radius becomes 40000.
        radius = (float) Math.pow(centerX, 2);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.rSeekBar:
                rTextView.setText(String.valueOf(progress));
                r = progress;
                break;
            case R.id.gSeekBar:
                gTextView.setText(String.valueOf(progress));
                g = progress;
                break;
            case R.id.bSeekBar:
                bTextView.setText(String.valueOf(progress));
                b = progress;
                break;
        }
        // The preview always shows all three channels, not only the bar that moved.
        int color = Color.rgb(r, g, b);
        colorView.setColor(color);

        // Frame: two header bytes, then r, g, b, then two trailer bytes. The byte cast keeps the
        // low 8 bits, so 200 is sent as 0xC8. A frame goes out on every progress change, including
        // the ones onTouch causes.
        byte[] result = {(byte)0xFD, (byte)0xCC, (byte)r, (byte)g, (byte)b, (byte)0xF0, (byte)0xEC};
        writeByte(result);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (bitmap == null) {
            initBitmap();
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        float Mx = x - centerX;
        float My = y - centerY;
        // With the centre at (200,200), a touch at (350,200) gives 150² = 22500, which is within
        // 40000, so the pixel is read.
        float distance = (float) (Math.pow(Mx, 2) + Math.pow(My, 2));
        if (distance > radius) {
            // Returning false outside the wheel leaves the gesture unconsumed; after a refused
            // ACTION_DOWN the view gets no more events for that gesture.
            return false;
        } else {
            selectColor = bitmap.getPixel(x, y);
            // Dropping the first two of eight hex digits removes alpha; 0xFF336699 becomes "336699"
            // and a transparent 0x00000000 becomes "000000".
            String values = String.format("%08x", selectColor).substring(2);
            if (values.length() == 3) {
                values = values.substring(0, 1) + values.substring(0, 1)
                        + values.substring(1, 2) + values.substring(1, 2)
                        + values.substring(2) + values.substring(2);
            }
            // Each pair of hex digits is one channel, 0 to 255.
            r = Integer.parseInt(values.substring(0, 2), 16);
            g = Integer.parseInt(values.substring(2, 4), 16);
            b = Integer.parseInt(values.substring(4, 6), 16);
            // setProgress fires onProgressChanged when the value changes, so a touch can send up
            // to three frames, one per channel.
            rSeekBar.setProgress(r);
            gSeekBar.setProgress(g);
            bSeekBar.setProgress(b);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack:
                finish();
                break;
            case R.id.titleSave:
                saveColor();
                break;
            case R.id.colorView:
                addColor();
                break;
        }
    }

    private void addColor() {
        // 78 characters is 13 colours of six hex digits each.
        if (hexStringColor.length()>=78) {
            Toast.makeText(this,"MAX SELECT",Toast.LENGTH_SHORT).show();
        } else {
            // The three channel bytes are hex-encoded by ByteUtils. The 01/00 suffix below is
            // added only for display and never stored in hexStringColor.
            hexStringColor += ByteUtils.decodeBytesToHexString(new byte[]{(byte) r, (byte) g, (byte) b});
            if (radioTiao.isChecked()) {
                colorSelectView.setColorShow(hexStringColor+"01");
            } else {
                colorSelectView.setColorShow(hexStringColor+"00");
            }
        }

    }

    private void saveColor() {
        // What is saved is whatever the view reports, not hexStringColor.
        String str = colorSelectView.getColorString();
        String save = null;
        // The caller passes the id of the tapped mode layout. An id outside these nine leaves save
        // null, and that null is passed on as the key.
        switch (getIntent().getIntExtra("id",0)) {
            case R.id.layout_mode1:
                save = "custom_mode_1";
                break;
            case R.id.layout_mode2:
                save = "custom_mode_2";
                break;
            case R.id.layout_mode3:
                save = "custom_mode_3";
                break;
            case R.id.layout_mode4:
                save = "custom_mode_4";
                break;
            case R.id.layout_mode5:
                save = "custom_mode_5";
                break;
            case R.id.layout_mode6:
                save = "custom_mode_6";
                break;
            case R.id.layout_mode7:
                save = "custom_mode_7";
                break;
            case R.id.layout_mode8:
                save = "custom_mode_8";
                break;
            case R.id.layout_mode9:
                save= "custom_mode_9";
                break;
        }
        ShareUtil shareUtil = new ShareUtil(this);
        shareUtil.setShare(save,str);
        finish();
    }

    @Override
    public void onStateChanged(ConnectState state) {

    }

    @Override
    public void onFailed(ConnectError errorCode) {

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {

    }

    /**
     * Goes through the liteBluetooth connection held by the base activity.
     */
    protected void writeByte(byte[] b) {
        liteBluetooth.write(b);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }
}
