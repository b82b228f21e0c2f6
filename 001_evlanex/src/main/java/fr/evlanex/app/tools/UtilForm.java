/*
 * Static helpers for form screens: they strip accents and forbidden file-name characters, reset
 * the input controls inside GridPanes, and convert text, numbers and dates between the "yyyyMMdd"
 * storage form and the "dd/MM/yyyy" display form. They also wire a postal-code field to a city
 * list. Every method is static and works only on what it is passed, and the class keeps no state
 * besides two date constants. The parsers come in two groups: the convertText* methods let a
 * NumberFormatException escape, while the convertString* methods catch it, show it through
 * ExceptionManager and return zero.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * Classe qui regroupe toutes les fonction utiles au fichier .java
 */
public abstract class UtilForm {
     // Quelques date utiles
    public static final LocalDate DATEMIN=LocalDate.of(1900, 01, 01);
    public static final LocalDate DATEMAX=LocalDate.of(2100, 01, 01);
    
    /**
     * Retire tous les accents d'une chaine
     */
    public static String deAccent(String text) {
        // NFD splits an accented letter into its base letter and a combining mark, so "é" becomes
        // "e" plus U+0301, and the pattern below then deletes only the marks.
        String nfdNormalizedString = Normalizer.normalize(text, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Retire tous les caracteres interdits dans un nom de fichier sous windows
     */
    public static String removeIllegalCharactersForWindows(String chaine) {
        // Each replace removes every occurrence of its character, so "a:b?c" becomes "abc"; a null
        // argument throws NullPointerException here.
        chaine = chaine.replace("\\", "");
        chaine = chaine.replace("/", "");
        chaine = chaine.replace(":", "");
        chaine = chaine.replace("*", "");
        chaine = chaine.replace("?", "");
        chaine = chaine.replace("\"", "");
        chaine = chaine.replace("<", "");
        chaine = chaine.replace(">", "");
        chaine = chaine.replace("|", "");
        chaine = chaine.replace("&", "");
        chaine = chaine.replace("'", "");
        chaine = chaine.replace("\"", "");
        // Each pass replaces non-overlapping pairs from left to right, so a run of n spaces
        // shrinks to n/2 rounded up; three spaces end as two, while five become three and then one
        // after the next line.
        chaine = chaine.replace("  ", " ");
        chaine = chaine.replace("   ", " ");
        return chaine;
    }

    /**
     * Methode parcourant des grid pane pour vider tous les champ de saisi
     */
    public static void clearInfos(List<GridPane> listGpToClear) {

        // Only direct children of each GridPane are visited, so controls nested in an inner pane
        // keep their content; children are neither added nor removed, so index access stays valid.
        for (GridPane gpToClear : listGpToClear) {
            for (int i = 0; i < gpToClear.getChildren().size(); i++) {
                Object currentControl = gpToClear.getChildren().get(i);
                if (currentControl instanceof TextField) {
                    TextField currentTextField = (TextField) currentControl;
                    currentTextField.setText("");
                } else if (currentControl instanceof CheckBox) {
                    CheckBox currentCheckBox = (CheckBox) currentControl;
                    currentCheckBox.setSelected(false);
                }else if (currentControl instanceof DatePicker) {
                    DatePicker currentDatePicker = (DatePicker) currentControl;
                    currentDatePicker.setValue(null);
                } else if (currentControl instanceof ListView) {
                    ListView currentListView = (ListView) currentControl;
                    currentListView.getItems().clear();
                } else if (currentControl instanceof ComboBox) {
                    // A non-editable ComboBox is skipped entirely and keeps its items and
                    // selection.
                    if (((ComboBox) currentControl).isEditable()) {
                        ComboBox currentComboBox = (ComboBox) currentControl;
                        currentComboBox.getItems().clear();
                        // An editable ComboBox holds typed text in its editor apart from its
                        // value, so the selection, the value and the editor text are each cleared
                        // in turn.
                        currentComboBox.getSelectionModel().select(-1);
                        currentComboBox.setValue(null);
                        currentComboBox.getEditor().setText("");
                    }
                } else if (currentControl instanceof TextArea) {
                    TextArea currentTexteArea = (TextArea) currentControl;
                    currentTexteArea.setText("");
                }

            }
        }

    }

    /**
     * Methode convertissant un String en float si le String est vide return 0
     */
    public static float convertTextToFloat(String stringToConvert) {
        // Blank text gives 0 and null throws at trim; Float.parseFloat trims by itself, so " 2.5 "
        // gives 2.5, while "2,5" throws NumberFormatException to the caller.
        float outputFloat = 0;
        if (!stringToConvert.trim().equals("")) {
            outputFloat = Float.parseFloat(stringToConvert);
        }

        return outputFloat;
    }

    /**
     * Blank text gives 0, but Integer.parseInt does not trim, so " 12 " passes the blank check and
     * then throws NumberFormatException, as does "3.5".
     */
    public static int convertTextToInt(String stringToConvert) {
        int outputInt = 0;
        if (!stringToConvert.trim().equals("")) {
            outputInt = Integer.parseInt(stringToConvert);
        }

        return outputInt;
    }

    /**
     * Methode convertissant un String en int, 0 si le String est vide
     */
    public static int convertTextToYearNow(String stringToConvert) {

        // Returns the parsed integer unchanged, the same as convertTextToInt: blank text gives 0
        // and non-numeric or space-padded text throws NumberFormatException.
        int outputInt = 0;
        if (!stringToConvert.trim().equals("")) {
            outputInt = Integer.parseInt(stringToConvert);
        }

        return outputInt;
    }

    /**
     * Methode cachant une region et vidant tous les champs
     */
    public static void hideAndClearForm(Region region, List<GridPane> listGpToClear) {
        // setVisible(false) only hides the region; it still takes part in layout.
        region.setVisible(false);
        clearInfos(listGpToClear);

    }

    /**
     * Methode choisissant le premier onglet
     */
    public static void selectFirstTab(TabPane tabPane) {
        SingleSelectionModel<Tab> selectionModel = tabPane.getSelectionModel();
        selectionModel.selectFirst();

    }

    /**
     * Methode convertissant une Date en String au format base de donnee
     * "yyyyMMdd"
     */
    public static String convertDateToStringBddFormat(LocalDate date) {

        // A null date throws NullPointerException; DATEMIN formats as "19000101".
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return date.format(formatter);
    }

    /**
     * Methode convertissante une date en String au format dd/MM/yyyy
     */
    public static String convertDateToStringStandartFormat(Date date) {

        // java.util.Date is formatted in the JVM's default time zone, and a null argument throws
        // instead of returning null.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(date);
    }
    
    public static String convertDateToStringStandardFormat(LocalDate date) {

        // Unlike the Date overload, a missing date gives null rather than an exception.
        if(date==null){
            return null;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return date.format(formatter);
    }

    /**
     * Methode convertissant un String en format "yyyyMMdd" en date
     */
    public static LocalDate convertStringToDate(String myString) {
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyyMMdd");

        // Bad input throws DateTimeParseException; "19000101" parses back to DATEMIN.
        return LocalDate.parse(myString, formatter2);
    }

    
    /**
     * Methode convertissant un String en format "dd/MM/yyyy" en date
     */
    public static LocalDate convertStringStandardFormatToDate(String myString) {
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd/MM/yyyy");

        return LocalDate.parse(myString, formatter2);
    }
    
    /**
     * Methode convertissant une date en int
     */
    public static int convertDateToInt(LocalDate date) {

        // Goes through the eight-digit text, so DATEMIN becomes 19000101; for four-digit years
        // these ints sort in date order and can be compared directly.
        return Integer.parseInt(convertDateToStringBddFormat(date));
    }

    /**
     * Methode convertissant un Double en BigDecimalCompta
     */
    public static BigDecimalCompta convertDoubleToBigDecimalCompta(Double myDouble) {

        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its long
        // binary expansion; a null Double throws on unboxing.
        BigDecimal bd = BigDecimal.valueOf(myDouble);
        return new BigDecimalCompta(bd);
    }

    /**
     * Methode convertissant un String en BigDecimalCompta
     */
    public static BigDecimalCompta convertStringToBigDecimalCompta(String myString) {

        // Starts at zero, so blank text and unparseable text both return zero; "12,5" fails
        // because of the comma, shows an error dialog through ExceptionManager and still returns
        // zero, so callers cannot tell the two cases apart.
        BigDecimalCompta number = new BigDecimalCompta(BigDecimal.ZERO);
        if (!myString.trim().isEmpty()) {
            try {
                number = new BigDecimalCompta(new BigDecimal(myString));
            } catch (Exception e) {
                EVLANEXException ex = new EVLANEXException("Impossible de convertir ce chiffre", e);
                ExceptionManager.showException(ex);
            }
        }
        return number;
    }

    /**
     * Methode convertissant un String en int
     */
    public static int convertStringToInt(String myString) {

        // "3.5" or "12 " fails, because trim is used only for the blank check; the error is shown
        // and 0 is returned.
        int number = 0;
        if (!myString.trim().isEmpty()) {
            try {
                number = Integer.parseInt(myString);
            } catch (Exception e) {
                EVLANEXException ex = new EVLANEXException("Impossible de convertir ce chiffre", e);
                ExceptionManager.showException(ex);
            }
        }
        return number;
    }

    public static String convertBigDecimalComptaToString(BigDecimalCompta bd) {

        return bd.toString();
    }

    /**
     * Methode remplissant la liste des villes quand le code postal saisi a 5
     * caracteres
     */
    public static void findVille(TextFieldLimited tfCp, ComboBox cbxVille) {

        // recherche automatique de la ville a partir du cp
        ChangeListener<String> findVille = new ChangeListener<String>() {

            @Override
            public void changed(
                    ObservableValue<? extends String> observable,
                    String oldValue,
                    String newValue) {
                // The listener runs on every text change, but only a value of exactly five
                // characters triggers a lookup: typing "7500" does nothing and "75001" queries the
                // DAO. selectFirst then picks the first city returned.
                if (newValue.length() == 5) {
                    cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newValue)));
                    cbxVille.getSelectionModel().selectFirst();

                }
            }
        };

        // Each call adds one more listener, so calling this twice on the same field runs the
        // lookup twice per change.
        tfCp.textProperty().addListener(findVille);

    }
    
    public static String getDATENOW(){
        // Today's date from the system clock in the default zone, as "dd/MM/yyyy".
        return convertDateToStringStandardFormat(LocalDate.now());
    }

}
