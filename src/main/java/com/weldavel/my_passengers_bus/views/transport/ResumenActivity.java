/*
 * Shows the trip summary passed in as a serialized Resumen extra, with the route, date, start and
 * end hours, duration and passenger counts. The continue button takes one of two paths. If
 * comments were typed, it posts them with the transport id. Otherwise it goes straight to
 * onBackPressed, which is also where a successful post goes. onBackPressed brings MainActivity to
 * the front and finishes this screen. While the soft keyboard is showing, a keyboard listener
 * hides the bottom view.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.ParentActivity;
import com.weldavel.my_passengers_bus.models.DateFrame;
import com.weldavel.my_passengers_bus.models.Resumen;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.views.MainActivity;
import com.weldavel.my_passengers_gui.utils.KeyboardUtils;

import java.util.Date;

public class ResumenActivity extends ParentActivity {

    @BindView(R.id.rutaTextView)
    TextView rutaTextView;
    @BindView(R.id.fechaTextView)
    TextView fechaTextView;
    @BindView(R.id.inicioTextView)
    TextView inicioTextView;
    @BindView(R.id.finTextView)
    TextView finTextView;
    @BindView(R.id.duracionTextView)
    TextView duracionTextView;
    @BindView(R.id.passInscritosTextView)
    TextView passInscritosTextView;
    @BindView(R.id.passAbordadosTextView)
    TextView passAbordadosTextView;
    @BindView(R.id.passFaltantesTextView)
    TextView passFaltantesTextView;
    @BindView(R.id.passAdicionalesTextView)
    TextView passAdicionalesTextView;
    @BindView(R.id.passTransportadosTextView)
    TextView passTransportadosTextView;
    @BindView(R.id.editText_comments)
    TextView editTextComments;
    @BindView(R.id.view_bottom)
    View viewBottom;

    /**
     * Null when the intent has no "extra_resumen" extra.
     */
    private Resumen resumen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen);
        resumen = (Resumen) getIntent().getSerializableExtra("extra_resumen");

        loadView();
    }

    private void loadView() {
        // Without a summary, the views keep their layout text and no keyboard listener is
        // registered.
        if(resumen == null ) return;

        rutaTextView.setText(resumen.getRuta());
        String fechaFormat = DateFrame.getDateFormat(resumen.getFechaInicio());
        // getString puts the formatted value into the resource's placeholder, and Html.fromHtml
        // turns any markup in that resource into styled text.
        fechaTextView.setText(Html.fromHtml(getString(R.string.resumen_fecha, fechaFormat)));
        String inicioFormat = DateFrame.getHourFormat(resumen.getFechaInicio());
        inicioTextView.setText(Html.fromHtml(getString(R.string.resumen_hora_inicio, inicioFormat)));
        String finFormat = DateFrame.getHourFormat(resumen.getFechaFin());
        finTextView.setText(Html.fromHtml(getString(R.string.resumen_hora_fin, finFormat)));
        // The duration comes from the same two dates that fill the start and end hour fields.
        String duracionStr = calculateDifference(resumen.getFechaInicio(),resumen.getFechaFin());
        duracionTextView.setText(Html.fromHtml(getString(R.string.resumen_duracion, duracionStr)));
        passInscritosTextView.setText(Html.fromHtml(getString(R.string.resumen_pasajeros_inscritos, resumen.getPassInscritos())));
        passAbordadosTextView.setText(Html.fromHtml(getString(R.string.resumen_abordaron, resumen.getPassAbordados())));
        passFaltantesTextView.setText(Html.fromHtml(getString(R.string.resumen_faltaron, resumen.getPassFaltantes())));
        passAdicionalesTextView.setText(Html.fromHtml(getString(R.string.resumen_adicionales, resumen.getPassAdicionales())));
        passTransportadosTextView.setText(Html.fromHtml(getString(R.string.resumen_total_transportados, resumen.getPassTransportados())));


        // The bottom view is gone while the keyboard is visible and comes back when the keyboard
        // hides.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener()
        {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                if(viewBottom != null){
                    viewBottom.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.continuarButton)
    void onClickContinuar(){
        // The text is not trimmed, so comments made only of spaces count as non-empty and are
        // sent.
        String observations = editTextComments.getText().toString();

        if(!observations.isEmpty()){
            getProcessDialog().setMessage(getString(R.string.process_sending_observations));
            getProcessDialog().show();

            // The request is asynchronous, and the progress dialog stays on screen until one of
            // the callbacks hides it.
            getVolleyService().sendObservationsTravel(observations, resumen.getIdTransport(),new VolleyResult<String>() {
                @Override
                public void onSuccess(String result) throws Exception {
                    onBackPressed();
                    getProcessDialog().hide();

                }

                @Override
                public void onError(VolleyError error, String message) {
                    // On error the screen stays open with the typed text still there, so pressing
                    // continue again resends it.
                    super.onError(error, message);
                    getProcessDialog().hide();


                }
            });
        }else{
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and continue both lead to MainActivity rather than to the screen that opened this
        // one, and this activity is finished.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a duration from the absolute gap between the dates, so their order does not matter.
     * Parts that are zero are skipped, and seconds appear only when minutes are zero. For example,
     * 3,930,000 ms is 0 days, 1 hour and a remainder of 330,000 ms, which gives 5 minutes and 30
     * seconds, and the result is "1" + hours + "5" + minutes. 45,000 ms gives "45" + seconds.
     * Equal dates give an empty string.
     */
    public String calculateDifference(Date fechaInicio, Date fechaFin) {
        //milliseconds
        long difference = Math.abs(fechaFin.getTime() - fechaInicio.getTime());

        // 24*60*60 is computed as an int (86,400), and multiplying it by 1000L makes the product a
        // long, 86,400,000 ms per day.
        long diffDias = difference / (24 * 60 * 60 * 1000L);
        long restoDia = difference % (24 * 60 * 60 * 1000L);
        long diffHoras = restoDia / (60 * 60 * 1000L);
        long restoHora = restoDia % (60 * 60 * 1000L);
        long diffMin = restoHora / (60 * 1000L);
        // Seconds are taken from what is left after whole minutes are removed from the hour
        // remainder.
        long diffSeg = restoHora % (60 * 1000L) / 1000L;

        StringBuilder stringBuilder = new StringBuilder();
        if(diffDias > 0){
            stringBuilder.append(diffDias).append(getString(R.string.days));
        }
        if(diffHoras > 0){
            stringBuilder.append(diffHoras).append(getString(R.string.hours));
        }
        if(diffMin > 0){
            stringBuilder.append(diffMin).append(getString(R.string.minutes));
        }else if(diffSeg > 0 ){
            stringBuilder.append(diffSeg).append(getString(R.string.seconds));
        }

        return stringBuilder.toString();
    }
}
