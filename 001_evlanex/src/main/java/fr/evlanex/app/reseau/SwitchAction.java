/*
 * Runs an Action received over the network through reflection, after checking its token. A
 * mismatch answers "restart" and does nothing else, while a match answers "okToken". The named DAO
 * method is then called on a new DAO instance. Write actions return null. For a read action, the
 * server sends the result back to the sender on port 2011, and a client returns the object the
 * action already carries.
 */
package fr.evlanex.app.reseau;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;

import java.lang.reflect.Method;
import java.net.InetAddress;

import javafx.concurrent.Task;

public class SwitchAction {

	public Class classeObj;
	public Class classeDao;
	public Action action;
	public InetAddress ip;

	public SwitchAction(Action action) {
		this.action = action;
	}

	public SwitchAction(Action action, InetAddress ip) {
		this.action = action;
		this.ip = ip;
	}

	/**
	 * Wraps Executer in a JavaFX Task so it can run off the UI thread.
	 */
	public Task CallExecuter() {

		return new Task() {

			@Override
			protected Object call() throws Exception {
				return Executer();
			}
		};
	}

	public Object Executer() {

		try {

			if (!action.getToken().equals(ReseauController.getMyInstance().token)) {
				ReseauController.getMyInstance().envoiInfos("restart");
				return null;
			} else {
				ReseauController.getMyInstance().envoiInfos("okToken");
			}

			classeObj = Class.forName(action.getNomObj());
			classeDao = Class.forName(action.getNomDao());
			// The method is looked up by the exact runtime class of the carried object. A DAO
			// method declared with a supertype parameter is not found, and that failure is
			// reported and yields null.
			Method m = classeDao.getMethod(action.getMethode(), new Class[] { (action.getObj().getClass()) });
			Object dao = classeDao.newInstance();

			if (!action.getBolLecture()) {
				Object obj = classeObj.newInstance();
				obj = m.invoke(dao, action.getObj());
				return null;
			} else {
				if (Parametre.getMyInstance().getIsServeur()) {
					action.setObj(m.invoke(dao, action.getObj()));
					Task task = new Emission(action).ContacterOne(ip, 2011);
					Thread thread = new Thread(task);
					thread.start();
					return null;
				} else {
					return action.getObj();
				}
			}

		} catch (Exception ex) {
			ExceptionManager.showException(ex);
			return null;
		}

	}

}
