/*
 * Scans QR codes from the camera preview and, when one holds a valid team path, asks for the
 * signed-in user to join that team. onResume opens the camera and onPause releases it; the preview
 * starts once both the camera and the surface exist, whichever arrives second. Each frame is
 * decoded in onPreviewFrame, filtered by onCodeScanned and handed to applyToJoin. The frame
 * handler and the request callback share applying and lastText to stop repeat handling while a
 * request is pending.
 */
package me.renrofen.finance.ui.zxing;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamHelper;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;

/**
 * 扫描团队二维码并申请加入：相机预览帧交给 zxing core 解码，内容须是 TeamHelper.createQrCode 生成的团队路径
 */
public class CaptureActivity extends AcBaseHeadAppbarInfo implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * The last text decoded; the same code seen in the next frames is not handled again.
     */
    private String lastText;
    /**
     * True from the moment a join request is sent until it fails; while set, preview frames are
     * dropped without decoding.
     */
    private boolean applying = false;

    private void openCamera() {
        try {
            // Any failure here, including Camera.open returning null on a device without a
            // back-facing camera, lands in the catch, which leaves camera null so closeCamera and
            // surfaceCreated skip it.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // If the surface is not ready yet, surfaceCreated attaches it and starts the preview
            // later.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (Exception e) {
            camera = null;
            Toast.makeText(context, R.string.tip_capture_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The preview callback is cleared first so no frame reaches onPreviewFrame for a
            // camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A preview frame is NV21: its first width*height bytes are the luminance that zxing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (applying) {
            return;
        }
        // The source covers the whole frame, from crop origin 0,0 at the full preview width and
        // height, and is not mirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame; wait for the next one.
            return;
        } finally {
            // Runs on both the found and the not-found paths, so no decoder state from this frame
            // carries into the next.
            reader.reset();
        }
        onCodeScanned(result.getText());
    }

    private void onCodeScanned(String text) {
        // Invalid codes are remembered too, so holding the same wrong code in view shows its toast
        // once rather than once per frame; any different text, valid or not, replaces it.
        if (text.equals(lastText)) {
            return;
        }
        lastText = text;
        if (!TeamHelper.isValidTeamPath(text)) {
            Toast.makeText(context, R.string.tip_capture_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        applyToJoin(TeamHelper.extractTeamId(text));
    }

    private void applyToJoin(String teamId) {
        applying = true;
        // The request record is built for the signed-in user as an ordinary member asking to join,
        // with the team id taken from the scanned path.
        EtTeamUser teamUser = TeamHelper.createTeamUser(AccountPrefs.getUserId(context));
        teamUser.setTeamId(teamId);
        teamUser.setStatus(Ec.TeamMemberStatus.Applying);
        teamUser.setRole(Ec.TeamMemberRole.Member);
        TeamServiceFactory.createUserAdder(context).addUser(new LoadCallback<EtTeamUser>() {
            @Override
            public void onStart(String tag) {
                infoBar.showProgress(R.string.team_submitting);
            }

            @Override
            public void onComplete(String tag, EtTeamUser result, ResultModel error) {
                infoBar.hide();
                if (error == null) {
                    Toast.makeText(context, R.string.tip_capture_applied, Toast.LENGTH_SHORT).show();
                    // On success applying stays true, so frames that arrive while the page is
                    // closing are ignored.
                    closePage();
                } else {
                    // Scanning goes on, and the same code may be tried again.
                    applying = false;
                    lastText = null;
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, teamUser);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                Toast.makeText(context, R.string.tip_capture_no_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; dropping the holder only stops a later openCamera from attaching
        // a surface that is gone.
        surfaceHolder = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.content_capture, R.string.wt_capture);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }
}
