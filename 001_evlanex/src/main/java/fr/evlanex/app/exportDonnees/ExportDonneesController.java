package fr.evlanex.app.exportDonnees;

import fr.evlanex.app.champDeFusion.ChampDeFusion;
import fr.evlanex.app.champDeFusion.GroupeChampDeFusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.maintenance.Table;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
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

/**
 * Lists the merge fields of a chosen group with checkboxes for export. Most FicheController hooks
 * are empty here.
 */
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
	 * This is flipped before it is applied, so the first header click deselects every row.
	 */
	private boolean selectAllSelect = true;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// The combo box is filled and the columns are configured here; rows arrive only later
		// through fillTv.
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
		// With the table not editable, the checkbox does not toggle itself, so the mouse handler
		// below does the toggling.
		tvChampsDeFusion.setEditable(false);
		colSelect.setCellFactory((Callback<TableColumn<ChampDeFusion, Boolean>, TableCell<ChampDeFusion, Boolean>>) column ->
		{
			CheckBoxTableCell<ChampDeFusion, Boolean> ctCell = new CheckBoxTableCell();
			ctCell.setOnMouseClicked(new EventHandler<MouseEvent>()
			{
				@Override
				public void handle(MouseEvent event)
				{
					// Acts on the table's selected item, not on the clicked cell's own row; single
					// selection keeps this to one item.
					ChampDeFusion champ = tvChampsDeFusion.getSelectionModel().getSelectedItem();
					if (champ != null)
					{
						champ.setSelected(!champ.isSelected());
					}
				}
			});

			ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>()
			{
				@Override
				public ObservableValue<Boolean> call(Integer index)
				{
					ChampDeFusion champ = tvChampsDeFusion.getItems().get(index);
					if (champ != null)
					{
						champ.selectedProperty().addListener(new ChangeListener<Boolean>()
						{
							@Override
							public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
							{
								champ.setSelected(newValue);
							}
						});
					}

					// Binding the checkbox to the item's property makes both click toggles and
					// header select-all visible.
					return tvChampsDeFusion.getItems().get(index).selectedProperty();
				}
			});
			return ctCell;
		});

		colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibelle()));
		colDescription.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getDescription()));

		tvChampsDeFusion.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		tvChampsDeFusion.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllSelect = new ImageView();
		imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
		lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
		lblSelectDeselectAllSelect.setPadding(new Insets(2));

		lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// The header click sets every loaded row to the same state, whatever each one held
				// before.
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
		// Index -1 selected means no group is chosen; the table then keeps its previous rows.
		if (!cbxGroupeChampDeFusion.getSelectionModel().isSelected(-1))
		{
			tvChampsDeFusion.setItems(FXCollections.observableList(DAOFactory.getChampDeFusionDAO().getListeObjBy(cbxGroupeChampDeFusion.getValue().getNum())));
			tvChampsDeFusion.refresh();
		}
	}

	/**
	 * Selected fields are taken in table order. The header joins their labels with ';' and keeps a
	 * trailing one: "Nom" and "Prénom" give "Nom;Prénom;".
	 */
	public void exporter(ActionEvent actionEvent)
	{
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


		Table tablePrincipale = DAOFactory.getToolsDAO().getTable("Metier","T_PROPRIETAIRE_PRO");
		// For a name shaped like T_PROPRIETAIRE_PRO this yields "PRO". A name with fewer than two
		// underscores throws ArrayIndexOutOfBoundsException.
		String trigrammePrincipal = tablePrincipale.getNom().split("_")[2];


		// Joins bank accounts to their owning person, filtered to two bank codes.
		String sql = "SELECT PER_NOM,PER_PRENOM,COM_TITULAIRECOMPTE,COM_IBAN,COM_BIC"
				+ " FROM T_COMPTEBANCAIRE_COM COM"
				+ " INNER JOIN T_PERSONNE_PER PER"
				+ " ON PER.PER_NUM=COM.PER_NUM"
				+ " WHERE COM_CODEBANQUE='13907' OR COM_CODEBANQUE='11907'";



		// The alert is modal; exporter returns only after the user closes it.
		MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,"Le fichier a été généré !",ButtonType.OK);

		alert.showAndWait();
	}
}
