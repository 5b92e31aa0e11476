package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elnevan.patient.fragment.MeasureResultFragment;
import com.elnevan.patient.widget.measure.nibp.BpResultView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The grading a measurement rests on: the result dial names the band its needle ends in. */
public class NibpMeasureChecksTest extends NibpTestBase {
    @Test
    public void aNormalReadingAtTheLowEdgeIsLabelledNormal() throws Exception {
        openMeasureScreen();
        // Per the test's name, this reading lies at the low edge of the normal band.
        monitor.reading(120, 60, 70);
        start();
        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        // the needle turns one degree a frame, then the band's name is drawn
        BpResultView.NibpAnimView dial = view(BpResultView.NibpAnimView.class);
        List<String> drawn = new ArrayList<>();
        // This canvas records each drawn text instead of painting, so the dial's label can be read
        // back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // At one degree a frame, 400 frames outlast a turn of up to 400 degrees, so the label
        // drawn last is the final one.
        for (int frame = 0; frame < 400; frame++) {
            dial.draw(canvas);
        }
        assertEquals("Normal", drawn.get(drawn.size() - 1));
    }
}
