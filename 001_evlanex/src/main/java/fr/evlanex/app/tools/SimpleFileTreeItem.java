package fr.evlanex.app.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Élément d'une arborescence de fichiers : un dossier montre ses fichiers et sous-dossiers, lus sur
 * le disque la première fois qu'ils sont demandés (dossiers d'abord, puis par nom).
 */
public class SimpleFileTreeItem extends TreeItem<File> {

	/**
	 * Les éléments lus dans le dossier, gardés tels quels : la recherche de documents filtre
	 * cette liste pour remplacer les enfants affichés.
	 */
	public List<TreeItem<File>> liste = new ArrayList<>();

	private boolean enfantsLus = false;

	public SimpleFileTreeItem(File f) {
		super(f);
	}

	@Override
	public boolean isLeaf() {
		return getValue() == null || !getValue().isDirectory();
	}

	@Override
	public ObservableList<TreeItem<File>> getChildren() {
		if (!enfantsLus) {
			enfantsLus = true;
			liste = lireDossier();
			super.getChildren().setAll(liste);
		}
		return super.getChildren();
	}

	private List<TreeItem<File>> lireDossier() {
		List<TreeItem<File>> enfants = new ArrayList<>();
		if (getValue() != null && getValue().isDirectory()) {
			File[] fichiers = getValue().listFiles();
			if (fichiers != null) {
				java.util.Arrays.sort(fichiers, (a, b) -> a.isDirectory() != b.isDirectory()
						? (a.isDirectory() ? -1 : 1)
						: a.getName().compareToIgnoreCase(b.getName()));
				for (File fichier : fichiers) {
					enfants.add(new SimpleFileTreeItem(fichier));
				}
			}
		}
		return enfants;
	}
}
