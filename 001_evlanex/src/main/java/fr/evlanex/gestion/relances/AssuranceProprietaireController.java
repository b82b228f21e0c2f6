/*
 * Declares one empty method that takes a sidebar controller and does nothing.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.sidebar.SidebarController;

public class AssuranceProprietaireController {

    public void afficherFicheAssuranceproprietaire(SidebarController sidebarController){
    }

}
