package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.parametre.Parametre;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.MaskerPane;

/**
 * Classe statique permettant d'implémenter une tâche en arrière plan.
 */
public abstract class Tache {

	/**
	 * A single overlay is shared by all tasks. A second pleaseWait while it is shown rebinds its
	 * text to the newer task.
	 */
	private static MaskerPane masker;

	/**
	 * Tasks started under the overlay. It stays until none of them is still waiting or running.
	 */
	private static final List<Task> taches = new ArrayList<>();

	/**
	 * Permet d'être patient lorsque la tache taskToWait s'exécute.
	 * 
	 * @param taskToWait
	 *            Tâche à effectuer
	 */
	public static void pleaseWait(Task taskToWait) {
		// The overlay is created lazily in the root layout's first cell. removeMasker resets it to
		// null, so the next call adds a fresh one.
		if (masker == null) {
			GridPane gpMain = MainApp.getRootLayout();
			masker = new MaskerPane();
			gpMain.add(masker, 0, 0);
		}
		masker.textProperty().bind(taskToWait.messageProperty());
		taches.add(taskToWait);

		new Thread(taskToWait).start();

		// JavaFX delivers onSucceeded on the application thread, where removing the overlay from
		// the scene graph is allowed.
		taskToWait.setOnSucceeded(new EventHandler() {
			@Override
			public void handle(Event event) {
				removeMasker();
			}
		});
		taskToWait.setOnFailed(new EventHandler() {
			@Override
			public void handle(Event event) {
				removeMasker();
			}
		});
		taskToWait.setOnCancelled(new EventHandler() {
			@Override
			public void handle(Event event) {
				removeMasker();
			}
		});
	}

	private static void removeMasker() {
		// Ended tasks (succeeded, cancelled or failed) no longer hold the overlay
		taches.removeIf(t -> t.getState().compareTo(Worker.State.RUNNING) > 0);
		if (!taches.isEmpty()) {
			return;
		}
		GridPane gpMain = MainApp.getRootLayout();
		gpMain.getChildren().remove(masker);
		masker = null;
	}
	
	public static void pleaseWaitPDF(Task taskPDF) {
		try {
			new Thread(taskPDF).start();
			Tache.pleaseWait(taskPDF);
			// This replaces the handler set in pleaseWait. The task's last message must be the PDF
			// path, which is opened before the overlay is removed.
			taskPDF.setOnSucceeded(new EventHandler() {
				@Override
				public void handle(Event event) {
					Tache.executePDF(taskPDF.getMessage());
					removeMasker();
				}
			});
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}
	
	/**
	 * Same behaviour as pleaseWaitPDF.
	 */
	public static void pleaseWaitPDFPath(Task taskPDF) {
		try {
			new Thread(taskPDF).start();
			Tache.pleaseWait(taskPDF);
			taskPDF.setOnSucceeded(new EventHandler() {
				@Override
				public void handle(Event event) {
					Tache.executePDF(taskPDF.getMessage());
					removeMasker();
				}
			});
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}

	/**
	 * Ouvre le PDF dans le lecteur paramétré.
	 * 
	 * @param file
	 *            PDF cherché à afficher
	 */
	public static void executePDF(String file) {
		// Running on its own thread keeps a command that waits from blocking the caller's thread.
		Task taskPDF = pdfReader(file);
		new Thread(taskPDF).start();
	}

	public static void executeWord(String file) {
		Task taskWord = wordReader(file);
		new Thread(taskWord).start();
	}

	/**
	 * Permet d'ouvrir un PDF.
	 * 
	 * @return La task de CMDTools affichant le PDF.
	 */
	private static Task pdfReader(String file) {

		// The path is quoted so spaces keep it one argument. For example, reader C:\r.exe and file
		// a b.pdf give C:\r.exe "a b.pdf".
		return new Task() {
			@Override
			protected Object call() {
				// On crée la commande a exéctuer.
				CMDTools.executeCommand(Parametre.getMyInstance().getCheminLecteurPDF() + " \"" + file + "\"");

				return true;
			}
		};
	}

	/**
	 * Permet d'ouvrir un document word.
	 * 
	 * @return La task de CMDTools affichant le document word.
	 */
	private static Task wordReader(String file) {

		return new Task() {
			@Override
			protected Object call() {
				// On crée la commande a exéctuer.
				CMDTools.executeCommand(Parametre.getMyInstance().getCheminWord() + " \"" + file + "\"");

				return true;
			}
		};
	}

}
