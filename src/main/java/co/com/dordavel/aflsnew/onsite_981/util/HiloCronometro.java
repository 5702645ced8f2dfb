package co.com.dordavel.aflsnew.onsite_981.util;

import android.widget.TextView;

import java.util.Locale;

/**
 * Stopwatch thread for the audio recorder: while not paused it adds a second every second and
 * writes the elapsed time as mm:ss into the TextView. It starts paused.
 */
public class HiloCronometro extends Thread {

    private final TextView txtTiempo;
    private boolean pausado = true;
    private int segundos;

    public HiloCronometro(TextView txtTiempo) {
        this.txtTiempo = txtTiempo;
        // A stopwatch left paused must not keep the process alive.
        setDaemon(true);
    }

    public synchronized void setPausado(boolean pausado) {
        this.pausado = pausado;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (pausado) {
                        wait();
                    }
                }
                Thread.sleep(1000);
                synchronized (this) {
                    if (pausado) {
                        continue;
                    }
                    segundos++;
                }
                final String tiempo = String.format(Locale.getDefault(), "%02d:%02d", segundos / 60, segundos % 60);
                txtTiempo.post(() -> txtTiempo.setText(tiempo));
            }
        } catch (InterruptedException e) {
            // interrupted: the stopwatch ends
        }
    }
}
