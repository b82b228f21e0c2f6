package fr.evlanex.app.photo;

import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.societe.SocieteController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Controlleur de la classe photo
 */
public class PhotoController {

    @FXML
    public GridPane gpPhotos;
    public List<Photo> listPhoto = new ArrayList<>();
    public String separateur = "";
    public String dossier = "";
    public int numObj;
    public int typeDePhoto = 1;
    public GridPane gpPhotosDynamique;
    /**
     * The usable width of the primary screen, which the main window fills; the drop halves of each
     * photo are sized from it.
     */
    private double width = Screen.getPrimary().getVisualBounds().getWidth();
    private int numberOfImagePerLigne = 5;
    private ArrayList<Node> node = new ArrayList<>();
    private int photoX = 0;
    private int photoY = 0;
    private Photo dragPhoto;
    public LotController lotController;
    private PhotoDAO photoDAO = new PhotoDAO();

    public void init(int typeDePhoto, String dossier, int numObj) {
        // typeDePhoto and numObj must be set before loadPhoto, which queries by both, and dossier
        // before createDirectory.
        this.typeDePhoto(typeDePhoto);
        this.dossier = dossier;
        this.numObj = numObj;
        this.createDirectory();
        loadPhoto();
    }

    /**
     * Methode d'initialisation de la gestion des photos. Lors d'un nouveau module de gestionPhoto, il suffit d'appeler cette méthode dans l'initialisation du conteur existant. Elle génèrera un nom de dossier depuis l'adresse de la société.
     * @param typeDePhoto Déclare le type de photo : par defaut j'ai mis 3 profil types de photos : les lots, les résidences et les EDL.
     * @param numObj Numero de l'objet en cours permettant d'aller enregistrer les photos en BDD
     */

    public void init(int typeDePhoto, String dossier, int numObj, Lot lot) {
        this.typeDePhoto(typeDePhoto);
        this.dossier = dossier;
        this.numObj = numObj;
        this.createDirectory();
        loadPhoto();
        // Must follow loadPhoto, which replaces listPhoto with a new list.
        lot.setListePhotos(listPhoto);
    }

    /**
     * Affiche les photos du listPhoto sur le gpPhotosDynamique.
     */

    public void refresh() {
        photoX = 0;
        photoY = 0;
        // Only panes recorded in node are removed, so other children of gpPhotosDynamique stay.
        this.gpPhotosDynamique.getChildren().removeAll(node);
        // A null or empty list leaves the grid empty.
        if (listPhoto != null && listPhoto.size() != 0) {
            for (Photo ligne : listPhoto) {
                ligne.setRow(photoX);
                ligne.setColumn(photoY);
                displayImage(ligne);
                photoY++;
                // The column wraps when it reaches numberOfImagePerLigne, so with 5 each row
                // holds columns 0 to 4. List position 6 lands on row 1, column 1.
                if (photoY == numberOfImagePerLigne) {
                    photoY = 0;
                    photoX++;
                }
            }
        }
    }

    /**
     * Ajoute l'effet de drag and drop sur les photos
     * @param grid GridPane contenant la photo
     * @param photo Objet Photo
     */

    private GridPane putDragEffect(GridPane grid, Photo photo) {
        VBox underleft = new VBox();
        VBox underRigth = new VBox();

        /* Creation du bouton visible lors du drag and drop */

        Hyperlink buttonLeft = new Hyperlink();
        Image imageLeft = new Image("fr/evlanex/app/image/glyphicons/arrow_left@2x.png");
        ImageView tempLeft = new ImageView();
        buttonLeft.setPrefWidth(10);
        buttonLeft.setPrefHeight(10);
        buttonLeft.setAlignment(Pos.CENTER);
        tempLeft.setImage(imageLeft);
        buttonLeft.setGraphic(tempLeft);
        buttonLeft.setVisible(false);
        underleft.getChildren().add(buttonLeft);
        underleft.setAlignment(Pos.CENTER);

        /* Creation du bouton sur la moitié droite */

        Hyperlink buttonRigth = new Hyperlink();
        Image imageRigth = new Image("fr/evlanex/app/image/glyphicons/arrow_right@2x.png");
        ImageView tempRigth = new ImageView();
        buttonRigth.setPrefWidth(10);
        buttonRigth.setPrefHeight(10);
        buttonRigth.setAlignment(Pos.CENTER);
        tempRigth.setImage(imageRigth);
        buttonRigth.setGraphic(tempRigth);
        buttonRigth.setVisible(false);
        underRigth.getChildren().add(buttonRigth);
        underRigth.setAlignment(Pos.CENTER);

        /* On defini les conditions de drag and drop sur la zone de gauche */

        underleft.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent dragEvent) {
                // Dropping a photo on itself changes nothing. dragPhoto is cleared in both
                // branches, so a later drop from elsewhere finds it null and is ignored.
                if ((dragPhoto != null) && (getIndex(dragPhoto) != getIndex(photo))) {
                    listPhoto.remove(dragPhoto);
                    // dragPhoto is removed first, so the target's index is read after the shift
                    // and the dragged photo lands directly before the target.
                    listPhoto.add(getIndex(photo), dragPhoto);
                    gpPhotosDynamique.getChildren().removeAll(node);
                    refresh();
                    dragPhoto = null;
                } else if (dragPhoto != null) {
                    dragPhoto = null;
                }
            }
        });

        /* Se declenche lors du survol de la zone de gauche */

        underleft.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent dragEvent) {
                dragEvent.getDragboard();
                // JavaFX delivers the drop to this half only if a transfer mode is accepted here.
                dragEvent.acceptTransferModes(TransferMode.ANY);
                underleft.setStyle("-fx-background-color: rgba(0, 0, 0, 0.5);");
                buttonLeft.setVisible(true);
            }
        });
        /* Se declenche lorsque le drag quitte la zone de gauche */

        underleft.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent dragEvent) {
                underleft.setStyle("-fx-background-color: rgba(0, 0, 0, 0);");
                buttonLeft.setVisible(false);
            }
        });

        underRigth.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent dragEvent) {
                if ((dragPhoto != null) && (getIndex(dragPhoto) != getIndex(photo))) {
                    listPhoto.remove(dragPhoto);
                    // As on the left half, but inserting one place further puts the dragged photo
                    // directly after the target.
                    listPhoto.add(getIndex(photo) + 1, dragPhoto);
                    gpPhotosDynamique.getChildren().removeAll(node);
                    refresh();
                    dragPhoto = null;
                } else if (dragPhoto != null) {
                    dragPhoto = null;
                }
            }
        });

        underRigth.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent dragEvent) {
                dragEvent.getDragboard();
                dragEvent.acceptTransferModes(TransferMode.ANY);
                underRigth.setStyle("-fx-background-color: rgba(0, 0, 0, 0.5);");
                buttonRigth.setVisible(true);
            }
        });

        underRigth.setOnDragExited(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent dragEvent) {
                underRigth.setStyle("-fx-background-color: rgba(0, 0, 0, 0);");
                buttonRigth.setVisible(false);
            }
        });

        // 100 / numberOfImagePerLigne is integer division. With 5 it gives 20, so each half is
        // width * 19 / 200, which is 95 for a width of 1000.
        underleft.setMaxWidth((width / 100) * ((100 / (numberOfImagePerLigne)) - 1) / 2);
        underRigth.setMaxWidth((width / 100) * ((100 / (numberOfImagePerLigne)) - 1) / 2);

        // Both halves share cell 0,0 of the photo pane. This alignment pushes the right one to the
        // right edge, so a drop goes before or after the photo depending on the half.
        GridPane.setHalignment(underRigth, HPos.valueOf("RIGHT"));
        grid.add(underleft, 0, 0);
        grid.add(underRigth, 0, 0);

        grid.setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Dragboard db = grid.startDragAndDrop(TransferMode.ANY);

                final ClipboardContent content = new ClipboardContent();
                // A drag needs some content on the dragboard. The drop handlers never read this
                // string; the photo travels in dragPhoto.
                content.putString("hello");

                db.setContent(content);
                dragPhoto = photo;
                event.consume();
            }
        });

        return grid;
    }

    /**
     * Ajoute les effets sur les photos (bouton, rollover)
     * @param borderPane paramètre provenant de la méthode putImage(Photo photo)
     * @param photo objet Photo concerné
     * @param myImageView ImageView de l'objet photo
     */

    private GridPane putColorEffect(GridPane borderPane, Photo photo, ImageView myImageView) {
        ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setBrightness(-0.6);
        GridPane gpButton = new GridPane();
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        ColumnConstraints col4 = new ColumnConstraints();

        gpButton.getColumnConstraints().addAll(col1, col2, col3, col4);

        Hyperlink button = new Hyperlink();
        Image image = new Image("fr/evlanex/app/image/glyphicons/glyphicons-17-bin.png");
        ImageView temp = new ImageView();

        button.setPrefWidth(10);
        button.setPrefHeight(10);
        button.setAlignment(Pos.CENTER);

        Hyperlink buttonFullSize = new Hyperlink();
        Image imageFullSize = new Image("fr/evlanex/app/image/glyphicons/glyphicons-350-fullscreen.png");
        ImageView tempFulSize = new ImageView();

        buttonFullSize.setPrefWidth(10);
        buttonFullSize.setPrefHeight(10);
        buttonFullSize.setAlignment(Pos.CENTER);

        Hyperlink buttonLeft = new Hyperlink();
        Image imageLeft = new Image("fr/evlanex/app/image/glyphicons/glyphicons-225-chevron-left.png");
        ImageView tempLeft = new ImageView();

        buttonLeft.setPrefWidth(10);
        buttonLeft.setPrefHeight(10);
        buttonLeft.setAlignment(Pos.CENTER);

        Hyperlink buttonRigth = new Hyperlink();
        Image imageRigth = new Image("fr/evlanex/app/image/glyphicons/glyphicons-224-chevron-right.png");
        ImageView tempRigth = new ImageView();

        buttonRigth.setPrefWidth(10);
        buttonRigth.setPrefHeight(10);
        buttonRigth.setAlignment(Pos.CENTER);

        TextFieldLimited titrePhoto = new TextFieldLimited();
        titrePhoto.setPrefWidth(250);
        titrePhoto.setAlignment(Pos.CENTER);
        titrePhoto.setPromptText("Titre de la photo *");
        if (photo.getLibelle() != null) {
            titrePhoto.setText(photo.getLibelle());
        }
        GridPane.setMargin(button, new Insets(0, 5, 0, 5));
        GridPane.setMargin(buttonFullSize, new Insets(0, 5, 0, 5));
        GridPane.setMargin(buttonLeft, new Insets(0, 5, 0, 5));
        GridPane.setMargin(buttonRigth, new Insets(0, 5, 0, 5));
        GridPane.setHalignment(button, HPos.valueOf("CENTER"));

        temp.setImage(image);
        button.setGraphic(temp);

        tempFulSize.setImage(imageFullSize);
        buttonFullSize.setGraphic(tempFulSize);

        tempLeft.setImage(imageLeft);
        buttonLeft.setGraphic(tempLeft);

        tempRigth.setImage(imageRigth);
        buttonRigth.setGraphic(tempRigth);

        gpButton.setMaxWidth(60);
        gpButton.setMaxHeight(20);
        gpButton.setStyle("-fx-background-radius: 10; -fx-background-color: rgba(213, 213, 214, 0.8); -fx-background-size: inherit");

        // Edits go straight into the Photo and reach the database only when savePhoto runs.
        titrePhoto.textProperty().addListener((observable, oldValue, newValue) -> {
            photo.setLibelle(newValue);
        });

        button.setOnAction(event -> {
            gpPhotosDynamique.getChildren().removeAll(node);
            // A num of 0 marks a photo not yet stored, so only the list entry goes. A stored one
            // is deleted from the database at once, without waiting for savePhoto.
            if (photo.getNum() != 0) {
                photoDAO.delete(photo);
            }
            listPhoto.remove(photo);
            refresh();
        });

        buttonFullSize.setOnAction(event -> {
            displayFullSize(photo);
        });

        buttonLeft.setOnAction(event -> {
            moveleft(photo);
        });

        buttonRigth.setOnAction(event -> {
            moveRigth(photo);
        });

        // Columns from left to right are previous, delete, full size and next.
        gpButton.add(button, 1, 0);
        gpButton.add(buttonFullSize, 2, 0);
        gpButton.add(buttonLeft, 0, 0);
        gpButton.add(buttonRigth, 3, 0);
        // The title field spans the four button columns on the second row.
        gpButton.add(titrePhoto, 0, 1, 4, 1);

        gpButton.setAlignment(Pos.CENTER);
        borderPane.getChildren().add(gpButton);
        GridPane.setHalignment(gpButton, HPos.valueOf("CENTER"));
        GridPane.setValignment(gpButton, VPos.valueOf("CENTER"));
        gpButton.setVisible(false);

        // The image is darkened to -0.6 brightness and the buttons are shown only while the
        // pointer is over this pane.
        borderPane.addEventFilter(MouseEvent.MOUSE_ENTERED, event -> {
            myImageView.setEffect(colorAdjust);
            gpButton.setVisible(true);
        });

        borderPane.addEventFilter(MouseEvent.MOUSE_EXITED, event -> {
            myImageView.setEffect(null);
            gpButton.setVisible(false);
        });

        return borderPane;
    }

    /**
     * Supprime les listes ainsi que l'ensemble des chilren du gripane gpPhotosDynamique.
     */

    public void close() {
        if (listPhoto != null) {
            listPhoto.clear();
        }
        if (node != null && gpPhotosDynamique != null) {
            gpPhotosDynamique.getChildren().removeAll(node);
        }

    }

    /**
     * Méthode de création des dossiers de photos après l'adresse de la société.
     * Par défaut : CheminDocuments + CheminDoc(société) + dossier + Photos
     */

    public void createDirectory() {
        // No separator is added between getCheminDoc and dossier. mkdirs also creates missing
        // parent folders and does nothing when the folder exists.
        String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + dossier + File.separator + "Photos";
        File dir = new File(path);
        dir.mkdirs();
    }

    /**
     * Copie les fichiers sélectionnés dans le dossier Photos.
     * @param file Objet File
     * @return Chemin de la copie
     */

    public String createFile(File file) {
        createDirectory();
        // The substring starts at the last separator and keeps it. A source ending in
        // photos\img.jpg yields \img.jpg, which goes after Photos and its separator, and one more
        // separator is appended.
        String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + dossier + File.separator + "Photos" + File.separator + file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator)) + File.separator;
        try {
            // An existing copy is never overwritten and its path is returned. A failed copy is
            // only printed, and the path is still returned.
            if (new File(path).exists() == false) {
                Files.copy(Paths.get(file.getAbsolutePath()), Paths.get(path));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Méthode récupérant le dossier contenant les images. Par défaut, j'ai implémenté le type de photos dans la déclaration de lot, de résidence ou d'EDL.
     * @param typePhoto type de photos. <ul> <li> 1 = Lots ou locaux
     * <li> 2 = Résidences
     * <li> 3 = Documents divers, EDL, etc...
     * </ul>
     */

    public void typeDePhoto(int typePhoto) {
        this.typeDePhoto = typePhoto;
        // Any other value leaves separateur as it was.
        switch (typePhoto) {
            case 1:
                separateur = "lots";
                break;
            case 2:
                separateur = "Résidences";
                break;
            case 3:
                separateur = "EDL";
                break;
        }
    }

    /**
     * Affiche l'image depuis l'imageView de l'objet photo.
     * @param photo Objet Photo
     */

    public void putImage(Photo photo) {
        ImageView myImageView = new ImageView();
        myImageView.setImage(photo.getImage());
        myImageView.setFitWidth(200);
        // Without setPreserveRatio the image is stretched to exactly 200 by 200.
        myImageView.setFitHeight(200);
        myImageView.setStyle("-fx-background-color: WHITE");

        GridPane borderPane = new GridPane();
        borderPane.setAlignment(Pos.CENTER);
        borderPane.add(myImageView, 0, 0);
        borderPane.setPadding(new Insets(10, 10, 0, 0));
        borderPane = putDragEffect(borderPane, photo);
        borderPane = putFullSizeEffect(borderPane, photo);
        // The button panel is added last, so it sits above the drag halves in the same cell.
        borderPane = putColorEffect(borderPane, photo, myImageView);
        photo.setGpDisplay(borderPane);
        gpPhotosDynamique.setHalignment(photo.getGpDisplay(), HPos.valueOf("CENTER"));
        gpPhotosDynamique.setPadding(new Insets(5, 5, 0, 5));

    }
    /**
     * Affiche le gpDisplay de l'objet photo.
     * @param photo Objet Photo
     */

    public void displayImage(Photo photo) {
        gpPhotosDynamique.add(photo.getGpDisplay(), photo.getColumn(), photo.getRow());
        node.add(photo.getGpDisplay());
    }

    /**
     * Méthode qui décide si l'on peux déposer le fichier sur la zone
     */

    public void imageDragOver(DragEvent de) {
        final Dragboard board = de.getDragboard();
        // Only drags carrying files are accepted.
        if (board.hasFiles()) {
            de.acceptTransferModes(TransferMode.ANY);
        }
    }

    /**
     * Copie les images déposées et les ajoute à la liste listPhoto.
     * @param de  DragEvent
     */

    public void imageDropped(DragEvent de) {
        final Dragboard board = de.getDragboard();
        List<File> fichiers = board.getFiles();
        for (File file : fichiers) {
            createFile(file);
            Photo photoTemp = new Photo();
            // createFile skips the copy when the target exists, so this second call only returns
            // the path.
            photoTemp.setFile(new File(createFile(file)));
            photoTemp.setPath(file.getPath());
            addToList(photoTemp);
        }
        refresh();
    }

    /** Deplace la photo d'une position vers la gauche
     * @param photo Objet Photo
     */

    private void moveleft(Photo photo) {

        // The index is taken before removal, so inserting at index - 1 moves the photo exactly one
        // place. The first photo stays put.
        int index = getIndex(photo);
        if (getIndex(photo) != 0) {
            listPhoto.remove(photo);
            listPhoto.add(index - 1, photo);
            gpPhotosDynamique.getChildren().removeAll(node);
            refresh();
        }

    }

    /**
     * Deplace la photo d'une position vers la droite
     * @param photo Objet Photo
     */

    private void moveRigth(Photo photo) {

        int index = getIndex(photo);
        // The last photo stays put, which also keeps index + 1 within the shortened list. With 5
        // photos, position 2 moves to 3.
        if (getIndex(photo) != listPhoto.size() - 1) {
            listPhoto.remove(photo);
            listPhoto.add(index + 1, photo);
            gpPhotosDynamique.getChildren().removeAll(node);
            refresh();
        }

    }

    /** Ouvre une autre fenêtre avec l'image en taille réelle.
     * @param photo Objet Photo
     */

    private void displayFullSize(Photo photo) {
        try {
            Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
            int height = (int) dimension.getHeight();
            int width = (int) dimension.getWidth();

            BorderPane borderPane = new BorderPane();
            ImageView imageView = new ImageView();
            // Reads the copy in the Photos folder. If it is missing, the error is only printed and
            // no window opens.
            Image image;
            try (FileInputStream in = new FileInputStream(photo.getFile())) {
                image = new Image(in);
            }
            double imageHeigth = image.getHeight();
            double imageWidth = image.getWidth();
            imageView.setImage(image);
            imageView.setStyle("-fx-background-color: BLACK");
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);
            borderPane.setCenter(imageView);
            borderPane.setStyle("-fx-background-color: BLACK");
            Stage newStage = new Stage();
            // An image narrower than the screen minus 100 keeps its size in a window 20 wider. A
            // larger one is fitted: on a 1920 screen, a 2400 wide image gets a 1870 window and a
            // 1850 fit width. Height follows the same rule.
            if (imageWidth < (width - 100)) {
                newStage.setWidth(imageWidth + 20);
            } else {
                newStage.setWidth(width - 50);
                imageView.setFitWidth(width - 70);
            }
            if (imageHeigth < (height - 100)) {
                newStage.setHeight(imageHeigth + 20);
            } else {
                newStage.setHeight(height - 50);
                imageView.setFitHeight(height - 70);
            }
            newStage.setTitle(photo.getPath());
            Scene scene = new Scene(borderPane, Color.BLACK);
            newStage.setScene(scene);
            newStage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
            newStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ouvre la photo en taille réelle lors d'un double clic
     * @param photo Objet Photo
     */

    private GridPane putFullSizeEffect(GridPane under, Photo photo) {
        under.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    if (mouseEvent.getClickCount() == 2) {
                        displayFullSize(photo);
                    }
                }
            }
        });

        return under;
    }

    /** Retourne la position de la photo dans listPhoto.
     * @param photo Objet Photo
     * @return Position dans le listPhoto, -1 si absente
     */

    private int getIndex(Photo photo) {
        int i = 0;
        for (Photo ligne : listPhoto) {
            // Compares identity, not equals, so two photos with equal fields stay distinct.
            // Returns -1 when the photo is absent.
            if (ligne == photo) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Renvoie la liste contenant les photos. Elle définie l'index par l'ordre de la liste
     */

    public List<Photo> getListPhoto() {
        int i = 0;
        if (listPhoto != null && listPhoto.size() != 0) {
            for (Photo photo : listPhoto) {
                // Indexes are set from list order only here, so moves and drops reach each photo's
                // index only through this call.
                photo.setIndex(i++);
            }
        }
        return listPhoto;
    }

    /**
     * Ajoute à la liste listPhoto l'image copiée.
     * @param photoTemp Objet Photo
     */

    public void addToList(Photo photoTemp) {
        try {
            if (listPhoto == null) {
                listPhoto = new ArrayList<>();
            }
            Photo newElem = new Photo();
            // The copy is found from path, not from the photo's file. Once the copy exists only
            // the file name of path counts, so a loaded photo resolves to Photos plus that name
            // even if its first location is gone.
            File file = new File(createFile(new File(photoTemp.getPath())));
            newElem.setPath(photoTemp.getPath());
            newElem.setNum(photoTemp.getNum());
            newElem.setFile(file);
            if(photoTemp.getLibelle() != null){
                newElem.setLibelle(photoTemp.getLibelle());
            }
            // If the copy cannot be opened, the exception is printed and the photo is left out of
            // listPhoto.
            try (FileInputStream in = new FileInputStream(file)) {
                newElem.setImage(new Image(in));
            }
            // Type and parent number come from this controller, not from the photo passed in.
            newElem.setType(typeDePhoto);
            newElem.setNumObjParent(numObj);
            putImage(newElem);
            listPhoto.add(newElem);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Charge les photos depuis la base de donnees avec les paramètres : numero de l'objet et type de photo
     */

    public void loadPhoto() {
        // A new list is made rather than the old one cleared, so a list handed out earlier is not
        // emptied by reloading.
        listPhoto = new ArrayList<>();
        List<Photo> photos = photoDAO.getListeObjByType(typeDePhoto, numObj);
        for (Photo photo : photos) {
            addToList(photo);
        }
        refresh();
    }

    /**
     * Methode appelée lors d'un clic pour ajouter une image
     * @param actionEvent
     */

    public void ajouterPhoto(ActionEvent actionEvent) {
        launchFileChooser();
    }

    /**
     * Lancement du sélecteur de fichiers. Gère les fichiers suivant le typeDePhoto.
     */

    public void launchFileChooser() {
        FileChooser fileChooser = new FileChooser();
        List<File> list = fileChooser.showOpenMultipleDialog(new Stage());
        // The list is null when the dialog is cancelled.
        if (list != null) {
            for (File file : list) {
                createFile(file);
                Photo photoTemp = new Photo();
                photoTemp.setFile(new File(createFile(file)));
                photoTemp.setPath(file.getPath());
                addToList(photoTemp);
            }
            refresh();
        }
    }

    /**
     * Sauvegarde la nouvelle liste si le numero de la photo est égal à 0, update sinon.
     * @param listPhotos Liste Photo
     */

    public void savePhoto(List<Photo> listPhotos) {
        if (listPhotos != null && listPhotos.size() != 0) {
            for (Photo photo : listPhotos) {
                // A num of 0 means not yet stored, so the photo is created; any other value is
                // updated. A null or empty list does nothing.
                if (photo.getNum() == 0) {
                    photoDAO.create(photo);
                } else {
                    photoDAO.update(photo);
                }
            }
        }
    }


}
