/*
 * Builds a price-estimate PDF from a list of estimate items and business, customer and tax
 * settings kept in the "MELDERIX" shared preferences. createFromIText drives it: it loads the
 * settings, opens a file writer, then appends blocks in page order: header, title, customer, item
 * table, subtotal, tax and total, then footer. The running total, tax rate, tax amount and
 * currency are instance fields, so the order of calls matters: amounts are summed while items are
 * written, and tax and currency are read before the totals are drawn. The computed tax rate,
 * subtotal and total are written back to the same preferences.
 */
package co.melderix.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import co.melderix.models.EstimateItem;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each instance keeps settings and running totals in fields between calls, so one instance should
 * serve one estimate. Most layout steps print a DocumentException and carry on, so a failed block
 * is left out of the PDF instead of stopping the document.
 */
public class PdfMaker {

    private String TAG = "pdfmaker";
    /**
     * Always gives two decimals with no grouping, so 27 prints as "27.00" and 3.456 as "3.46".
     */
    private static DecimalFormat df = new DecimalFormat("0.00");
    private final Context context;
    /**
     * Set on each createFromIText call and read by addLineItems. Each item's amount must parse as
     * a number.
     */
    private List<EstimateItem> estimateItems;
    /**
     * Tax rate in percent (18 means 18%), not a fraction.
     */
    private float tax;
    /**
     * Sum of the item amounts before tax. calculateTaxAndTotal copies it from totalAmount.
     */
    private float subTotal;
    private boolean taxEnabled;
    /**
     * Starts at zero, gains each item amount in addLineItems, then gains the tax in
     * calculateTaxAndTotal, so it holds the subtotal first and the grand total afterwards.
     */
    private float totalAmount;
    private String address;
    private String businessName;
    private String email;
    private String phone;
    private String username;
    /**
     * Stored date text. addHeaderInfo fills it with today's date when it is empty.
     */
    private String date;
    private String quotationNumber;
    /**
     * Display text for the "Valid until" line. It is already formatted and is not parsed again.
     */
    private String validity;
    /**
     * Tax in currency units, rounded to the cent. It is only computed when tax is enabled.
     */
    private float taxAmount;
    private String currency;
    private String note;
    private BaseFont openSansFont;
    private String terms;
    private String prefix;
    private String startingNumber;
    private String bitlyLink;
    private String website;

    PdfMaker(Context context) {
        this.context = context;
    }

    /**
     * Only the writer setup can abort the method, with a toast. After that each block is added
     * whatever happened to the ones before it, and the document is closed at the end, which
     * finishes the file. Settings are loaded first because the header blocks read the fields
     * straight away.
     */
    void createFromIText(List<EstimateItem> estimateItems) {

        this.estimateItems = estimateItems;
        loadDataFromPreference();

        Document document = new Document();
        FileOutputStream out = null;

        try {
            // The file sits in a "mypdf" folder under the app's external cache directory and is
            // overwritten on each run because its name is fixed.
            String path = context.getExternalCacheDir() + "/mypdf/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            String pdfPath = path + "estimate.pdf";
            // The path is stored under ESTIMATE_PDF_PATH before anything is written, so other
            // screens can find the file by that key.
            savePdfPath(pdfPath);
            // The writer must be attached before document.open so that content added later is
            // written to the file. If opening the file or attaching the writer fails, the stream is
            // closed, an error toast is shown and nothing is written.
            out = new FileOutputStream(new File(pdfPath));
            PdfWriter.getInstance(document, out);
        } catch (DocumentException e) {

            e.printStackTrace();
            // Only this branch needs to close the stream, because a FileNotFoundException means
            // the stream was never opened.
            closeQuietly(out);
            Toast.makeText(context, "Unable to create the estimate PDF", Toast.LENGTH_SHORT).show();
            return;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            Toast.makeText(context, "Unable to create the estimate PDF", Toast.LENGTH_SHORT).show();
            return;
        }

        // iText accepts content only after open; adding blocks before this line throws.
        document.open();

        document.setPageSize(PageSize.A4);
        document.addCreationDate();
        document.addAuthor("SampleSoft");
        document.addCreator("SampleSoft");

        try {
            // The third argument embeds the font file in the PDF. A load failure is only printed
            // and leaves openSansFont null.
            openSansFont = BaseFont.createFont("fonts/open_sans.ttf", "UTF-8", true);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LineSeparator line = new LineSeparator();
        line.setLineColor(new BaseColor(0, 0, 0, 68));

        // The item table must come after the header, and calculateTaxAndTotal must follow
        // addLineItems, because totalAmount is only complete once every item has been added.
        addHeaderInfo(document);
        addLineItemsHeader(document);
        addLineItems(document);
        calculateTaxAndTotal();
        // Re-reading with "" as the default makes the currency prefix empty, not the text null,
        // when no currency is stored.
        getCurrency();
        addTotal(document);
        addFooter(document);

        document.close();
    }

    /**
     * Closing errors are printed and swallowed so that the caller's error path can go on to show
     * its toast.
     */
    private void closeQuietly(FileOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lookup uses the field's current value as its default, so a missing key keeps whatever
     * the field held before; on a new instance that is null, or 0 for the tax rate. The tax flag
     * is read under the key spelled TAX_EANBLED, and other methods use the same spelling.
     */
    private void loadDataFromPreference() {
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        currency = prefs.getString("currency", currency);
        businessName = prefs.getString("BIZ_NAME", businessName);
        address = prefs.getString("ADDRESS", address);
        phone = prefs.getString("PHONE", phone);
        email = prefs.getString("EMAIL", email);
        username = prefs.getString("USER_NAME", username);
        date = prefs.getString("DATE", date);
        quotationNumber = prefs.getString("QUOTATION_NUMBER", quotationNumber);
        tax = prefs.getFloat("TAX_RATE", tax);
        note = prefs.getString("note", note);
        terms = prefs.getString("TERMS", terms);
        prefix = prefs.getString("QUOTE_NUM_PREFIX", prefix);
        startingNumber = prefs.getString("QUOTATION_STARTING_NUMBER", startingNumber);
        website = prefs.getString("WEBSITE", website);
        taxEnabled = prefs.getBoolean("TAX_EANBLED", false);

        // Estimate stays valid for 30 days unless a validity date was stored
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);
        // The default is worked out even when a stored value exists and is then ignored. Month
        // abbreviations follow the device locale.
        validity = prefs.getString("VALIDITY", new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
    }

    /**
     * Overwrites the currency loaded earlier with the stored value, or with "" when none is
     * stored.
     */
    private void getCurrency() {
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        currency = prefs.getString("currency", "");
    }

    /**
     * A two-column borderless table: the note and terms share the left cell, and a bold blank
     * chunk plus spaces fill a right-aligned cell. The third cell is a blank borderless cell, so
     * the table ends with an extra row.
     */
    private void addFooter(Document document) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.setSpacingBefore(25);
        table.setSpacingAfter(10);
        try {
            table.setWidths(new float[]{1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        // The note is read again with a null default, so a note loaded earlier is replaced. Each
        // heading appears only when its text is non-empty.
        note = prefs.getString("note", null);
        Paragraph footer = new Paragraph();
        if (note != null && !note.isEmpty()) {
            Font noteFont = new Font();
            noteFont.setStyle(Font.BOLD);
            Chunk noteText = new Chunk("Note\n", noteFont);
            Chunk noteExtra = new Chunk(note + "\n\n");
            footer.add(noteText);
            footer.add(noteExtra);
        }
        if (terms != null && !terms.isEmpty()) {
            Font noteFont1 = new Font();
            noteFont1.setStyle(Font.BOLD);
            Chunk termsText = new Chunk("Terms & Conditions\n", noteFont1);
            Chunk termsExtra = new Chunk(terms);
            footer.add(termsText);
            footer.add(termsExtra);
        }
        // The cell is added even when both note and terms are empty, which keeps the right cell in
        // the second column.
        PdfPCell noteNterms = new PdfPCell(footer);
        noteNterms.setBorder(0);
        table.addCell(noteNterms);

        Paragraph text = new Paragraph(" ");

        Font f = new Font();
        f.setStyle(Font.BOLD);
        Chunk c = new Chunk(" ", f);
        text.add(c);
        text.add(new Chunk("   "));
        PdfPCell meldeRixAppURLCell = new PdfPCell(text);
        meldeRixAppURLCell.setBorder(0);
        meldeRixAppURLCell.setPaddingRight(15f);
        meldeRixAppURLCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(meldeRixAppURLCell);

        PdfPCell bitlyCell = new PdfPCell();
        bitlyCell.setBorder(0);
        bitlyLink = prefs.getString("BITLY_LINK", "");
        table.addCell(bitlyCell);
        try {

            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    private void savePdfPath(String pdfPath) {
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ESTIMATE_PDF_PATH", pdfPath);
        editor.apply();
    }

    /**
     * The tax flag and rate are read again here, not taken from loadDataFromPreference. When tax
     * is off, taxAmount stays untouched and the total equals the subtotal.
     */
    private void calculateTaxAndTotal() {
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        taxEnabled = prefs.getBoolean("TAX_EANBLED", false);
        // This must run before tax is added, because totalAmount still holds only the item sum at
        // this point.
        subTotal = totalAmount;
        if (taxEnabled) {
            tax = prefs.getFloat("TAX_RATE", 0);
            // The rate is a percentage, not a fraction: 18 on 150 gives 27. The tax is rounded to the
            // cent it prints as, so the total is the printed subtotal plus the printed tax.
            taxAmount = Math.round(tax * totalAmount) / 100f;
            totalAmount += taxAmount;
        }
        // Saves the rate, subtotal and total so that other code can read the figures that were
        // printed.
        savePreferencesFloat();
    }

    /**
     * A stored tax rate that was missing is saved back as 0, because tax defaults to 0 on a new
     * instance.
     */
    private void savePreferencesFloat() {
        SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("TAX_RATE", tax);
        edit.putFloat("SUBTOTAL", subTotal);
        edit.putFloat("TOTAL", totalAmount);
        edit.apply();
    }

    /**
     * The subtotal row, and the tax row when enabled, are drawn first, so the rows read subtotal,
     * tax, total top to bottom.
     */
    private void addTotal(Document document) {
        addSubTotal(document);
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        table.setSpacingBefore(5);
        table.setSpacingAfter(10);
        try {
            // Columns in the ratio 4:1:1 with an empty first cell push the label and value into
            // the right third of the page, matching the subtotal and tax rows.
            table.setWidths(new float[]{4, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        PdfPCell empty = new PdfPCell(new Paragraph(""));
        empty.setBorder(0);
        empty.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        Font f = new Font();
        f.setColor(BaseColor.WHITE);
        f.setStyle(Font.BOLD);
        PdfPCell totalTitle = new PdfPCell(new Paragraph("Total", f));
        totalTitle.setBorder(0);
        totalTitle.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        totalTitle.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        totalTitle.setBackgroundColor(BaseColor.GRAY);
        totalTitle.setPadding(8);
        // The value is prefixed with the currency and a space; an empty currency leaves a leading
        // space.
        PdfPCell totalValue = new PdfPCell(new Paragraph(currency + " " + df.format(totalAmount)));
        totalValue.setBorder(0);
        totalValue.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        totalValue.setVerticalAlignment(PdfPCell.ALIGN_CENTER);

        table.addCell(empty);
        table.addCell(totalTitle);
        table.addCell(totalValue);
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A borderless single empty cell, so only the 10-point spacing before and after shows as a
     * gap.
     */
    private void addEmptyLine(Document document) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setSpacingAfter(10);

        try {
            table.setWidths(new float[]{1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell emptyCell = new PdfPCell(new Paragraph(""));
        emptyCell.setBorder(0);
        emptyCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(emptyCell);
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from addSubTotal, and only when tax is enabled, so taxAmount has been set by
     * then.
     */
    private void addTax(Document document) {
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        table.setSpacingBefore(5);
        table.setSpacingAfter(5);
        try {
            table.setWidths(new float[]{4, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        PdfPCell pCell = new PdfPCell(new Paragraph(""));
        pCell.setBorder(0);
        pCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        Font f = new Font();
        f.setColor(BaseColor.WHITE);
        f.setStyle(Font.BOLD);

        // The rate passes through df and then formatTax, so 18 shows as "Tax (18%)" and 12.5 as
        // "Tax (12.50%)".
        PdfPCell taxPref = new PdfPCell(new Paragraph("Tax (" + formatTax(df.format(tax)) + "%)", f));
        taxPref.setBackgroundColor(BaseColor.GRAY);
        taxPref.setPadding(8);
        taxPref.setBorder(0);
        taxPref.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        taxPref.setVerticalAlignment(PdfPCell.ALIGN_CENTER);

        // Unlike the subtotal and total rows, the value here has no currency prefix.
        PdfPCell taxValue = new PdfPCell(new Paragraph(df.format(taxAmount)));
        taxValue.setBorder(0);
        taxValue.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        taxValue.setVerticalAlignment(PdfPCell.ALIGN_CENTER);

        table.addCell(pCell);
        table.addCell(taxPref);
        table.addCell(taxValue);

        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    // Drops a ".00" fraction so whole tax rates print without decimals
    private String formatTax(String tax) {
        // With df output "18.00" the split gives "18" and "00", so "18" is returned; "18.50" is
        // returned unchanged. Where the locale's decimal separator is a comma, the text holds no
        // dot and is returned as it is.
        if (tax != null && !tax.isEmpty() && tax.contains(".")) {
            String[] split = tax.split("\\.");
            if (split.length > 1) {
                String deci = split[1];
                if (!deci.isEmpty() && deci.equals("00")) {
                    tax = split[0];
                }
            }
        }
        return tax;
    }

    /**
     * The tax row is appended here, not in addTotal, so it always sits directly under the
     * subtotal.
     */
    private void addSubTotal(Document document) {
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        table.setSpacingBefore(5);
        table.setSpacingAfter(5);

        try {
            table.setWidths(new float[]{4, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        PdfPCell empty = new PdfPCell(new Paragraph(""));
        empty.setBorder(0);
        empty.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        Font f = new Font();
        f.setColor(BaseColor.WHITE);
        f.setStyle(Font.BOLD);
        PdfPCell subT = new PdfPCell(new Paragraph("Subtotal", f));
        subT.setBackgroundColor(BaseColor.GRAY);
        subT.setBorder(0);
        subT.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        subT.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        subT.setPadding(8);
        PdfPCell subAmount = new PdfPCell(new Paragraph(currency + " " + df.format(subTotal)));
        subAmount.setBorder(0);
        subAmount.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        subAmount.setVerticalAlignment(PdfPCell.ALIGN_CENTER);

        table.addCell(empty);
        table.addCell(subT);
        table.addCell(subAmount);

        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        if (taxEnabled)
            addTax(document);
    }

    /**
     * Column weights 1:3:1:1:1 give the description three times the width of the other columns.
     * addItem uses the same weights so that the columns line up.
     */
    private void addLineItemsHeader(Document document) {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setSpacingAfter(10);

        try {
            table.setWidths(new float[]{1, 3, 1, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        Font f = new Font();
        f.setStyle(Font.BOLD);
        PdfPCell slNo = new PdfPCell(new Paragraph("#", f));
        slNo.setBorder(0);
        slNo.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell item = new PdfPCell(new Paragraph("Description", f));
        item.setBorder(0);
        item.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell quantityTitle = new PdfPCell(new Paragraph("Quantity", f));
        quantityTitle.setBorder(0);
        quantityTitle.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell unitPriceTitle = new PdfPCell(new Paragraph("Unit Price", f));
        unitPriceTitle.setBorder(0);
        unitPriceTitle.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell amount = new PdfPCell(new Paragraph("Amount", f));
        amount.setBorder(0);
        amount.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(slNo);
        table.addCell(item);
        table.addCell(quantityTitle);
        table.addCell(unitPriceTitle);
        table.addCell(amount);
        LineSeparator lineSeparator = new LineSeparator();
        // Black with alpha 68 out of 255 draws a light translucent rule; the item rows and
        // customer block use the same colour.
        lineSeparator.setLineColor(new BaseColor(0, 0, 0, 68));
        try {
            document.add(table);
            document.add(new Chunk(lineSeparator));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each amount is added to totalAmount before its row is drawn. A null or non-numeric amount
     * throws and stops the whole PDF, because this exception is not caught. An empty list gives a
     * zero subtotal and only the header row.
     */
    private void addLineItems(Document document) {
        for (int i = 0; i < estimateItems.size(); i++) {
            EstimateItem estimateItem = estimateItems.get(i);
            String amount = estimateItem.getAmount();
            totalAmount = totalAmount + Float.parseFloat(amount);
            addItem(document, estimateItem);
        }
        // The spacer separates the last item from the subtotal block.
        addEmptyLine(document);
    }

    /**
     * Serial number, description, quantity and rate are printed as given. Only the amount is
     * parsed and reformatted, so "12.5" shows as "12.50".
     */
    private void addItem(Document document, EstimateItem item) {
        String slNo = item.getSlNo();
        String amount = item.getAmount();
        String desc = item.getDesc();
        String qty = item.getQty();
        String price = item.getRate();
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        table.setSpacingBefore(5);
        table.setSpacingAfter(5);
        try {
            table.setWidths(new float[]{1, 3, 1, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell slN = new PdfPCell(new Paragraph(slNo));
        slN.setBorder(0);
        slN.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell itemC = new PdfPCell(new Paragraph(desc));
        itemC.setBorder(0);
        itemC.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell qtyC = new PdfPCell(new Paragraph(qty));
        qtyC.setBorder(0);
        qtyC.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        PdfPCell priceC = new PdfPCell(new Paragraph(price));
        priceC.setBorder(0);
        priceC.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        // The amount is parsed here a second time, as a double, only for display; the sum in
        // addLineItems uses the float value.
        PdfPCell amountC = new PdfPCell(new Paragraph(df.format(Double.parseDouble(amount))));
        amountC.setBorder(0);
        amountC.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(slN);
        table.addCell(itemC);
        table.addCell(qtyC);
        table.addCell(priceC);
        table.addCell(amountC);

        LineSeparator lS = new LineSeparator();
        lS.setLineColor(new BaseColor(0, 0, 0, 68));
        try {
            document.add(table);
            document.add(new Chunk(lS));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ten cells in two columns make five rows. The left column holds business name, address,
     * website, email and phone; the right column holds the date and validity in the first row and
     * blanks below. The title and customer blocks are appended at the end, so they always follow
     * this table.
     */
    private void addHeaderInfo(Document document) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setSpacingAfter(10);
        try {
            table.setWidths(new float[]{1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        Font boldf = new Font(Font.FontFamily.UNDEFINED, 20, Font.BOLD);
        PdfPCell businessNameCell = new PdfPCell(new Paragraph(businessName, boldf));
        businessNameCell.setBorder(0);

        // The fallback date is local to this run and is not saved. The local df here hides the
        // static number format inside this block only.
        if (date == null || date.isEmpty()) {
            Date c = new Date();
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
            date = df.format(c);
        }
        // The blank line between the two values spaces them out inside the single right-hand cell.
        PdfPCell dateCell = new PdfPCell(new Paragraph("Date: " + date + "\n\nValid until: " + validity));
        dateCell.setBorder(0);
        dateCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);

        Font f1 = new Font(Font.FontFamily.UNDEFINED, 16, Font.NORMAL);
        PdfPCell addressCell = new PdfPCell(new Paragraph(address, f1));
        addressCell.setBorder(0);

        PdfPCell emptyCell3 = new PdfPCell(new Paragraph());
        emptyCell3.setBorder(0);
        emptyCell3.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);

        PdfPCell websiteCell = new PdfPCell(new Paragraph(website));
        websiteCell.setBorder(0);
        PdfPCell emptyCell5 = new PdfPCell(new Paragraph(""));
        emptyCell5.setBorder(0);

        //email
        Font f3 = new Font(Font.FontFamily.UNDEFINED, 12, Font.BOLD);
        PdfPCell emailCell = new PdfPCell(new Paragraph(email, f3));
        emailCell.setBorder(0);

        PdfPCell emptyCell7 = new PdfPCell(new Paragraph(""));
        emptyCell7.setBorder(0);

        Font f6 = new Font(Font.FontFamily.UNDEFINED, 12, Font.BOLD);
        PdfPCell phoneCell = new PdfPCell(new Paragraph(phone, f6));
        phoneCell.setBorder(0);

        PdfPCell emptyCell9 = new PdfPCell(new Paragraph(""));
        emptyCell9.setBorder(0);
        // Cells fill the table row by row, left to right, so the order of these calls sets which
        // column each value lands in.
        table.addCell(businessNameCell);
        table.addCell(dateCell);
        table.addCell(addressCell);
        table.addCell(emptyCell3);
        table.addCell(websiteCell);
        table.addCell(emptyCell5);
        table.addCell(emailCell);
        table.addCell(emptyCell7);
        table.addCell(phoneCell);
        table.addCell(emptyCell9);
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        addTitle(document);
        addLeadInfo(document);
    }

    /**
     * Customer details are read from preferences here, not from fields. "To," is always printed,
     * and each detail line is added only when it is non-empty, so no blank lines appear for
     * missing details.
     */
    private void addLeadInfo(Document document) {
        SharedPreferences preferences = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        String name = preferences.getString("CUSTOMER_INFO_NAME", null);
        String email = preferences.getString("CUSTOMER_INFO_EMAIL", null);
        String number = preferences.getString("CUSTOMER_INFO_PHONE", null);
        String org = preferences.getString("CUSTOMER_INFO_ORG", null);
        Paragraph paragraph = new Paragraph();
        Font font = new Font();
        font.setStyle(Font.BOLD);
        // Both "To," and the customer name use the bold font; the other lines use the default
        // font.
        Chunk to = new Chunk("To,\n", font);
        paragraph.add(to);
        if (name != null && !name.isEmpty()) {
            Chunk nameChunk = new Chunk(name + "\n" , font);
            paragraph.add(nameChunk);
        }
        if (org != null && !org.isEmpty()) {
            Chunk orgChunk = new Chunk(org + "\n");
            paragraph.add(orgChunk);
        }
        if (email != null && !email.isEmpty()) {
            Chunk emailChunk = new Chunk(email + "\n");
            paragraph.add(emailChunk);
        }
        if (number != null && !number.isEmpty()) {
            Chunk numberChunk = new Chunk(number + "\n");
            paragraph.add(numberChunk);

        }
        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineColor(new BaseColor(0, 0, 0, 68));
        try {
            document.add(paragraph);
            document.add(new Chunk(lineSeparator));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts year-month-day text to a day with an English ordinal suffix, then the full month
     * name and year, in the device locale. Input that does not parse leaves date1 null, and the
     * format call that follows throws.
     */
    String getFormattedDate(String date) {
        Date date1 = null;
        try {
            date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The "dd" pattern always gives a two-digit day, so days 1 to 9 arrive as "01" to "09".
        String newStringDate = new SimpleDateFormat("dd MMMM yyyy").format(date1);
        String[] splits;
        String value;
        try {
            splits = newStringDate.split(" ");
            value = splits[0];
            // Adds the English ordinal suffix to the day number
            switch (value) {
                // Day "11" falls to the default and becomes "11th", as do "12" and "13", which is
                // the correct English form for those days.
                case "1":
                case "01":
                case "21":
                case "31":
                    splits[0] = value.concat("st");
                    break;
                case "2":
                case "02":
                case "22":
                    splits[0] = value.concat("nd");
                    break;
                case "3":
                case "03":
                case "23":
                    splits[0] = value.concat("rd");
                    break;
                default:
                    splits[0] = value.concat("th");
                    break;
            }
            // Joins the parts with single spaces: "02", the month name and the year become "02nd",
            // the month name and the year.
            newStringDate = String.join(" ", Arrays.asList(splits));
            System.out.println("Date Format with dd MMMM yyyy [no exception] : " + newStringDate);
        } catch (Exception e) {
            System.out.println("Date Format with dd MMMM yyyy [exception = " + e.getMessage() + "] : " + newStringDate);
        }
        return newStringDate;
    }

    /**
     * A single grey full-width bar with bold white text, with 20 points after it before the
     * customer block.
     */
    private void addTitle(Document document) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setSpacingAfter(20);
        try {
            table.setWidths(new float[]{1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        Font boldf = new Font();
        boldf.setColor(BaseColor.WHITE);
        boldf.setStyle(Font.BOLD);
        // The font is passed to the constructor and also set on the paragraph, so both the
        // existing text and any later chunks use white bold.
        Paragraph title = new Paragraph("Price Estimate # " + quotationNumber, boldf);
        title.setFont(boldf);
        PdfPCell titleCell = new PdfPCell(title);
        titleCell.setBackgroundColor(BaseColor.GRAY);
        titleCell.setPadding(10);
        titleCell.setBorder(0);
        titleCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(titleCell);
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
