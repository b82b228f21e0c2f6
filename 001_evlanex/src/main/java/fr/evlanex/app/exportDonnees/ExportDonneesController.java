/*
 * A JavaFX screen for choosing a group of merge fields, ticking some of them, and exporting their
 * values to a CSV file. initialize fills the group combo and sets up the table. fillTv loads the
 * fields of the chosen group. exporter maps each ticked field to a column of the group's main
 * table or of a table it references, builds a SELECT from the join text returned by getJointures,
 * and passes the rows to ExportDonneesDAO. The ticked state lives in each ChampDeFusion's selected
 * property, which is shared by the checkbox cells, the header toggle and exporter.
 */
package fr.evlanex.app.exportDonnees;

import fr.evlanex.app.champDeFusion.ChampDeFusion;
import fr.evlanex.app.champDeFusion.GroupeChampDeFusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.maintenance.Table;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class ExportDonneesController extends FicheController
{

	public ComboBox<GroupeChampDeFusion> cbxGroupeChampDeFusion;
	public TableView<ChampDeFusion> tvChampsDeFusion;
	public TableColumn<ChampDeFusion, Boolean> colSelect;
	public TableColumn<ChampDeFusion, String> colLibelle;
	public TableColumn<ChampDeFusion, String> colDescription;
	private ImageView imgvSelectDeselectAllSelect;
	private Label lblSelectDeselectAllSelect;
	/**
	 * This starts at true, so the first click on the header flips it to false and unticks every
	 * row. It alternates on each click, whatever the current ticks are.
	 */
	private boolean selectAllSelect = true;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		super.initialize(url, rb);
		dynamicController();
		majComboBox();
		initTv();
	}

	@Override
	protected void dynamicController()
	{
		cbxGroupeChampDeFusion.setPrefWidth(Double.MAX_VALUE);
	}

	@Override
	protected void factoryDAO()
	{
	}

	@Override
	protected void updateOrCreate()
	{
	}

	@Override
	protected void majComboBox()
	{
		cbxGroupeChampDeFusion.setItems(FXCollections.observableArrayList(DAOFactory.getGroupeChampDeFusionDAO().getListeObj()));
	}

	@Override
	protected void validator()
	{
	}

	@Override
	protected void addGridPanesToClear()
	{
	}

	@Override
	protected void eventForm()
	{
	}

	@Override
	protected void historiqueUtilisateur()
	{
	}

	private void initTv()
	{
		// With the table read-only, the checkbox is not ticked through editing. Ticking goes
		// through the click handler below, which flips the field of the row the click has
		// selected.
		tvChampsDeFusion.setEditable(false);
		colSelect.setCellFactory((Callback<TableColumn<ChampDeFusion, Boolean>, TableCell<ChampDeFusion, Boolean>>) column ->
		{
			CheckBoxTableCell<ChampDeFusion, Boolean> ctCell = new CheckBoxTableCell();
			ctCell.setOnMouseClicked(new EventHandler<MouseEvent>()
			{
				@Override
				public void handle(MouseEvent event)
				{
					ChampDeFusion champ = tvChampsDeFusion.getSelectionModel().getSelectedItem();
					if (champ != null)
					{
						champ.setSelected(!champ.isSelected());
					}
				}
			});

			// The box reflects the field's own selected property, so ticks made by the header
			// toggle or by a click show up immediately.
			ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>()
			{
				@Override
				public ObservableValue<Boolean> call(Integer index)
				{
					ChampDeFusion champ = tvChampsDeFusion.getItems().get(index);
					if (champ != null)
					{
						champ.selectedProperty().addListener(new WeakChangeListener<Boolean>(new ChangeListener<Boolean>()
						{
							@Override
							public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
							{
								champ.setSelected(newValue);
							}
						}));
					}

					return tvChampsDeFusion.getItems().get(index).selectedProperty();
				}
			});
			return ctCell;
		});

		colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibelle()));
		colDescription.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getDescription()));

		// Single selection guarantees that the click handler flips exactly one field.
		tvChampsDeFusion.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		tvChampsDeFusion.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllSelect = new ImageView();
		imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
		lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
		lblSelectDeselectAllSelect.setPadding(new Insets(2));

		// The header label of the select column acts as a select-all/none toggle over the current
		// items.
		lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				selectAllSelect = !selectAllSelect;
				for (ChampDeFusion currentItem : tvChampsDeFusion.getItems())
				{
					currentItem.setSelected(selectAllSelect);
				}
			}
		});

		colSelect.setGraphic(lblSelectDeselectAllSelect);
	}

	public void fillTv(ActionEvent actionEvent)
	{
		// With nothing chosen in the combo, the selected index is -1, so this test skips the load.
		if (!cbxGroupeChampDeFusion.getSelectionModel().isSelected(-1))
		{
			// The items are replaced with a fresh list from the DAO, so ticks from a previously
			// shown group are not carried over.
			tvChampsDeFusion.setItems(FXCollections.observableList(DAOFactory.getChampDeFusionDAO().getListeObjBy(cbxGroupeChampDeFusion.getValue().getNum())));
			tvChampsDeFusion.refresh();
		}
	}

	public void exporter(ActionEvent actionEvent)
	{
		// The header is built in the same loop as the list, so the labels follow the column order.
		// Each label is followed by ";", including the last one, for example "Nom;Prénom;".
		List<ChampDeFusion> liste = new ArrayList<>();
		String entete = "";
		for (ChampDeFusion champDeFusion : tvChampsDeFusion.getItems())
		{
			if (champDeFusion.isSelected())
			{
				liste.add(champDeFusion);
				entete += champDeFusion.getLibelle() + ";";
			}
		}
		// With nothing ticked or no group chosen, nothing is exported and no message is shown.
		if (liste.isEmpty() || cbxGroupeChampDeFusion.getValue() == null)
		{
			return;
		}


		// The main table is the one named after the group's class (Locataire gives T_LOCATAIRE_LOC),
		// taken from the first base that holds it.
		String nomClasse = cbxGroupeChampDeFusion.getValue().getLaClasse().getSimpleName();
		String base = null;
		Table tablePrincipale = null;
		// The bases are searched in this order, and the null check keeps the first table found.
		for (String b : new String[]{"Metier", "Societe", "Application"})
		{
			for (Table table : DAOFactory.getToolsDAO().getListeTables(b))
			{
				if (tablePrincipale == null && table.getNom().split("_").length == 3 && table.getNom().split("_")[1].equals(nomClasse.toUpperCase()))
				{
					tablePrincipale = table;
					base = b;
				}
			}
		}
		// The trigram is the third part of the name: T_LOCATAIRE_LOC gives LOC.
		String trigrammePrincipal = tablePrincipale.getNom().split("_")[2];

		// The tables getJointures joins: the main one, then one per column of another trigram.
		List<Table> tables = new ArrayList<>();
		tables.add(tablePrincipale);
		for (String champ : tablePrincipale.getChamps())
		{
			// A column's prefix before its first "_" names the table it refers to. For example,
			// QUA_NUM in T_LOCATAIRE_LOC looks up the table with trigram QUA in the same base. The
			// table is kept only if it also holds that column.
			Table table = champ.split("_")[0].equals(trigrammePrincipal) ? null : DAOFactory.getToolsDAO().getTableByTrigramme(base, champ.split("_")[0]);
			if (table != null && table.getChamps().contains(champ))
			{
				tables.add(table);
			}
		}
		// Each ticked field reads the first column, in the tables above, named after the last getter
		// of its method: getQualite.getLibLong gives QUA_LIBLONG. A field with no such column gives an
		// empty cell.
		String colonnes = "";
		for (ChampDeFusion champDeFusion : liste)
		{
			String suffixe = "_" + champDeFusion.getMethode().substring(champDeFusion.getMethode().lastIndexOf('.') + 1).replaceFirst("^get", "").toUpperCase();
			// "NULL" both marks that no column was found yet and is written into the SELECT as a
			// literal.
			String colonne = "NULL";
			for (Table table : tables)
			{
				for (String champ : table.getChamps())
				{
					// The main table is scanned first, so its columns win over those of the
					// referenced tables that have the same suffix.
					if (colonne.equals("NULL") && champ.endsWith(suffixe))
					{
						// The column is prefixed with its table's trigram, for example
						// QUA.QUA_LIBLONG.
						colonne = table.getNom().split("_")[2] + "." + champ;
					}
				}
			}
			// The columns are joined with commas in the order of the ticked fields, for example
			// "LOC.LOC_NOM, NULL, QUA.QUA_LIBLONG".
			colonnes += (colonnes.isEmpty() ? "" : ", ") + colonne;
		}
		String jointures = DAOFactory.getToolsDAO().getJointures(base, tablePrincipale);
		// Only the text from "\n FROM" onwards is kept from getJointures, and the SELECT list
		// built above replaces whatever came before it.
		String sql = "SELECT " + colonnes + jointures.substring(jointures.indexOf("\n FROM"));

		// The chooser, the file and the alert that gives its path are creerFichierCSV's.
		ExportDonneesDAO exportDonneesDAO = new ExportDonneesDAO();
		// The file name is "export" followed by the class name, for example exportLocataire.
		exportDonneesDAO.creerFichierCSV("export" + nomClasse, entete, exportDonneesDAO.getLignes(base, sql));
	}
}
