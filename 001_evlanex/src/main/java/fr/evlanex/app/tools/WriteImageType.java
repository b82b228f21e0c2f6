/*
 * Produces diagnostic pictures. create draws centered text onto a blank transparent PNG. createDPE
 * and createCli copy a bundled picture for the matching letter grade into a "diagnostics"
 * subfolder, then stamp the numeric value onto it. The class is reached through a lazily created
 * shared instance that holds no state. Errors are handled inside: create prints IOExceptions, the
 * two grading methods pass any exception to ExceptionManager, and none reports failure to the
 * caller.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * Classe servant a ecrire ou a copier les images de diagnostics
 */
public class WriteImageType {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WriteImageType instance;

    public static WriteImageType getInstance() {
        if (instance == null) {

            instance = new WriteImageType();
        }
        return instance;
    }

    public void create(String texteImage, String chemin, int width, int height) {
        try {
            // TYPE_INT_ARGB specifies the image format: 8-bit RGBA packed
       // into integer pixels
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D ig2 = bi.createGraphics();

            // The font size stays at 60 whatever the image size, so text wider than width gets a
            // negative x and is clipped on both sides.
            Font font = new Font("Arial", Font.BOLD, 60);
            ig2.setFont(font);
            FontMetrics fontMetrics = ig2.getFontMetrics();
            int stringWidth = fontMetrics.stringWidth(texteImage);
            int stringHeight = fontMetrics.getAscent();
            ig2.setPaint(Color.black);
            // x centers the text, as in width 400 and text width 300 giving 50; y puts the
            // baseline a quarter of the ascent below the middle, as in height 200 and ascent 56
            // giving 114.
            ig2.drawString(texteImage, (width - stringWidth) / 2, height / 2 + stringHeight / 4);

            ImageIO.write(bi, "PNG", new File(chemin));

        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }

    public void createDPE(Integer valeur, String chemin) {
        try {
            String classement = "Vide";
            // chemin is the parent folder; the result goes under its diagnostics subfolder.
            DirTools.Create(chemin + File.separator + "diagnostics");
            // The value is drawn at a fixed x of 357, and stringHeight is the baseline y that
            // lands on the row of the chosen grade.
            int stringWidth = 357;
            int stringHeight = 0;

            // Bounds are exclusive upper limits: 150 gives C at y 153 and 151 gives D; negative
            // values fall into A, and a null valeur throws on unboxing and is reported by the
            // catch below.
            if (valeur < 51) {
                classement = "A";
                stringHeight = 60;
            } else if (valeur < 91) {
                classement = "B";
                stringHeight = 105;
            } else if (valeur < 151) {
                classement = "C";
                stringHeight = 153;
            } else if (valeur < 231) {
                classement = "D";
                stringHeight = 203;
            } else if (valeur < 331) {
                classement = "E";
                stringHeight = 250;
            } else if (valeur < 451) {
                classement = "F";
                stringHeight = 300;
            } else {
                classement = "G";
                stringHeight = 345;
            }

            // The output is always named dpe.jpg, and REPLACE_EXISTING lets each call overwrite
            // the previous picture.
            chemin = chemin + File.separator + "diagnostics" + File.separator + "dpe.jpg";

            // copie de l'image originel
            try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("fr/evlanex/app/image/diagnostics/dpe" + classement + ".jpg")) {
                // If the grade picture is not on the classpath, the stream is null and Files.copy
                // throws, which the outer catch reports.
                Files.copy(in, Paths.get(chemin), StandardCopyOption.REPLACE_EXISTING);
            }
            // lecture de l'image
            BufferedImage image = ImageIO.read(new File(chemin));
            Graphics2D ig2 = image.createGraphics();

            // Paramétrage de la police
            Font font = new Font("Arial", Font.BOLD, 20);
            ig2.setFont(font);
            ig2.getFontMetrics();
            ig2.setPaint(Color.white);
            ig2.drawString(Integer.toString(valeur), stringWidth, stringHeight);

            ImageIO.write(image, "JPG", new File(chemin));

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }

    }

    /**
     * Same flow as createDPE, with bounds 5, 10, 20, 35, 55 and 80 (35 gives D and 36 gives E),
     * the "cli" picture set and cli.jpg as the output name.
     */
    public void createCli(Integer valeur, String chemin) {

        try {
            String classement = "Vide";
            DirTools.Create(chemin + File.separator + "diagnostics");
            int stringWidth = 357;
            int stringHeight = 0;

            if (valeur < 6) {
                classement = "A";
                stringHeight = 57;
            } else if (valeur < 11) {
                classement = "B";
                stringHeight = 105;
            } else if (valeur < 21) {
                classement = "C";
                stringHeight = 153;
            } else if (valeur < 36) {
                classement = "D";
                stringHeight = 203;
            } else if (valeur < 56) {
                classement = "E";
                stringHeight = 250;
            } else if (valeur < 81) {
                classement = "F";
                stringHeight = 298;
            } else {
                classement = "G";
                stringHeight = 345;
            }

            chemin = chemin + File.separator + "diagnostics" + File.separator + "cli.jpg";

            // copie de l'image originel
            try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("fr/evlanex/app/image/diagnostics/cli" + classement + ".jpg")) {
                Files.copy(in, Paths.get(chemin), StandardCopyOption.REPLACE_EXISTING);
            }
            // lecture de l'image
            BufferedImage image = ImageIO.read(new File(chemin));
            Graphics2D ig2 = image.createGraphics();

            // Paramétrage de la police
            Font font = new Font("Arial", Font.BOLD, 20);
            ig2.setFont(font);
            ig2.getFontMetrics();
            ig2.setPaint(Color.white);
            ig2.drawString(Integer.toString(valeur), stringWidth, stringHeight);

            ImageIO.write(image, "JPG", new File(chemin));

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }

    }

}
