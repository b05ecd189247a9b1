/*
 * Prints each map in the array as one CPCL form on the given printer: the label's "height" opens
 * the form, each entry of its "texts" array becomes one text command at its own font, size and
 * position, and printForm closes the form.
 */
package com.zensatix.checkin;

import com.citizen.jpos.printer.CPCLPrinter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;

public class CitizenLabels {
    private CPCLPrinter cpclPrinter;

    public CitizenLabels (CPCLPrinter printer) {
        this.cpclPrinter = printer;
    }

    /**
     * Returns true once every label has been sent; an IOException stops at the current label and
     * propagates, after earlier labels have already gone out.
     */
    public boolean print (ReadableArray labels) throws IOException {
        for (int i = 0; i < labels.size(); ++i) {
            ReadableMap label = labels.getMap(i);
            // Offset 0, 200 by 200 dpi and quantity 1 are fixed, so only the height varies per
            // label.
            cpclPrinter.setForm(0, 200, 200, label.getInt("height"), 1);
            ReadableArray texts = label.getArray("texts");
            for (int j = 0; j < texts.size(); ++j) {
                ReadableMap text = texts.getMap(j);
                cpclPrinter.printCPCLText(text.getInt("font"), text.getInt("size"),
                        text.getInt("x"), text.getInt("y"), text.getString("text"));
            }
            cpclPrinter.printForm();
        }
        return true;
    }
}
