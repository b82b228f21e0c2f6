/*
 * A JavaFX button that stands for one home-screen tile: its size bounds, label, colours, optional
 * icon or display text, and the user, group, function and timeline linked to it. The setters only
 * store values. majTuile rebuilds the graphic and the inline style from them, so it must run after
 * the fields are set. Each of the two majStyle methods replaces the whole inline style in turn.
 */
package fr.evlanex.app.tuile;

import fr.evlanex.app.utilisateur.Utilisateur;

import javafx.animation.Timeline;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class Tuile extends Button {
    
    private int num, position;
    private Utilisateur utilisateur;
    private Groupe groupe;
    private Fonction fonction;
    private ImageView icone;
    private String libelle, couleurTuile, couleurTexte, affichage;
    private Timeline timeline;
    
    /**
     * Sets the size range from 100 to 150 with a preferred 125, and defaults to group 1 and
     * function 1. The tile and text colours both start as white.
     */
    public Tuile()
    {
        this.setMinHeight(100);
        this.setMinWidth(100);
        this.setPrefHeight(125);
        this.setPrefWidth(125);
        this.setMaxHeight(150);
        this.setMaxWidth(150);      
        this.setAlignment(Pos.CENTER);
        
        num = 0;
        position=0;
        utilisateur = new Utilisateur();
        groupe = new Groupe(1);
        fonction = new Fonction(1);
        icone = null ;
        libelle = "NOUVELLE TUILE" ;
        affichage = "" ;
        couleurTuile = "#FFFFFF" ;
        couleurTexte = "#FFFFFF" ;
    }
    
    /**
     * Builds a fresh graphic on each call. The top box shows the icon if there is one, otherwise
     * the affichage text in bold at 30px. The bottom box holds the label at 12px. Its setStyle
     * overwrites any border set by majStyleTuileAjout or majStyleTuileTeamviewer, so those must be
     * called after it.
     */
    public void majTuile()
    {
        VBox vbox = new VBox();
        VBox vboxLbl = new VBox();
        VBox vboxImg = new VBox();
        
        Label lblTuile = new Label(libelle);
        Label lblAffichage = new Label(affichage);
        
        if(icone != null){
            vboxImg.getChildren().add(icone);
        }else{
            vboxImg.getChildren().add(lblAffichage);
        }
        
        vboxLbl.getChildren().add(lblTuile);
        
        vboxImg.setAlignment(Pos.CENTER);
        vboxLbl.setAlignment(Pos.BOTTOM_LEFT);
        
        lblTuile.setStyle("-fx-text-fill:"+couleurTexte+";-fx-font-size:12px;");
        lblAffichage.setStyle("-fx-text-fill:"+couleurTexte+";-fx-font-size:30px;-fx-font-weight:bold;");                         
 
        vbox.getChildren().add(vboxImg);
        vbox.getChildren().add(vboxLbl);
        
        this.setStyle("-fx-background-color:"+couleurTuile+";-fx-cursor:hand;");
       
        // Splits the preferred height in thirds as doubles: at 125, the label area gets about 41.7
        // and the icon area about 83.3.
        vboxLbl.setPrefHeight(this.getPrefHeight()/3*1);
        vboxImg.setPrefHeight(this.getPrefHeight()/3*2);
        vbox.setPrefHeight(this.getPrefHeight());

        this.setGraphic(vbox);
    }
    
    public void majStyleTuileAjout()
    {        
        // Adds a dashed 3px border. Because this is a single setStyle, it drops the earlier style,
        // keeping only the background colour and cursor restated here.
        this.setStyle("-fx-background-color:"+couleurTuile+";-fx-border-color:#87b402ff;-fx-border-style:dashed;-fx-border-width: 3px;-fx-cursor:hand;");
    }
    
    public void majStyleTuileTeamviewer()
    {        
        // The border style is hidden, so the border colour is not drawn; the text is centred.
        this.setStyle("-fx-background-color:"+couleurTuile+";-fx-border-color:#1A638Cff;-fx-border-style:hidden;-fx-border-width: 3px;-fx-cursor:hand;-fx-text-alignment: center");
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    public Utilisateur getUtilisateur() {
        return utilisateur;
    }

    public void setUtilisateur(Utilisateur utilisateur) {
        this.utilisateur = utilisateur;
    }

    public Groupe getGroupe() {
        return groupe;
    }

    public void setGroupe(Groupe groupe) {
        this.groupe = groupe;
    }

    public Fonction getFonction() {
        return fonction;
    }

    public void setFonction(Fonction fonction) {
        this.fonction = fonction;
    }

    public ImageView getIcone() {
        return icone;
    }

    public void setIcone(ImageView icone) {
        this.icone = icone;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getCouleurTuile() {
        return couleurTuile;
    }

    public void setCouleurTuile(String couleurTuile) {
        this.couleurTuile = couleurTuile;
    }

    public String getCouleurTexte() {
        return couleurTexte;
    }

    public void setCouleurTexte(String couleurTexte) {
        this.couleurTexte = couleurTexte;
    }

    public String getAffichage() {
        return affichage;
    }

    public void setAffichage(String affichage) {
        this.affichage = affichage;
    }
    
    /**
     * Only stores the timeline; nothing here starts or stops it.
     */
    public void setTimeline(Timeline timeline)
    {
        this.timeline = timeline;
    }
    
    public Timeline getTimeline()
    {
        return this.timeline;
    }
    
}
