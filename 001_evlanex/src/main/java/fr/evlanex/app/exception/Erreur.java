/*
 * A checked exception that carries a string code alongside its message; the code can also be set
 * after construction.
 */
package fr.evlanex.app.exception;

public class Erreur extends Exception
{
	private String code;
	public Erreur(String code,String message)
	{
		super(message);
		this.code = code;
	}
	/**
	 * This constructor leaves both the code and the message null.
	 */
	public Erreur()
	{

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
