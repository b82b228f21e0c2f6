package fr.evlanex.app.tools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal whose arithmetic results are rounded to two decimals through the BigDecimal
 * constructor. The double and String constructors keep the value exactly as given.
 */
public class BigDecimalCompta extends BigDecimal implements Serializable {

	public static BigDecimalCompta cent = new BigDecimalCompta(100.0);

	public BigDecimalCompta(double val) {
		super(val);
	}

	public BigDecimalCompta(String str) {
		super(str);
	}

	/**
	 * Crée un nombre à virgule invariable à partir d'un BigDecimal d'où le fait
	 * que la partie décimale soit arrondie à deux chiffres après la virgule
	 * (norme comptable)
	 * 
	 * @param bd
	 *            BigDecimal
	 */
	public BigDecimalCompta(BigDecimal bd) {
		// Rounds HALF_UP to scale 2, so 2.345 becomes 2.35 and 2.344 becomes 2.34. A null argument
		// gives 0 with scale 0.
		this((bd != null) ? bd.setScale(2, RoundingMode.HALF_UP).toString() : BigDecimal.ZERO.toString());
	}

	@Override
	public BigDecimalCompta divide(BigDecimal divisor) {
		// Throws ArithmeticException when the exact quotient does not terminate, such as 1 divided
		// by 3, before any rounding happens.
		return new BigDecimalCompta(super.divide(divisor));
	}

	@Override
	public BigDecimalCompta multiply(BigDecimal multiplicand) {
		return new BigDecimalCompta(super.multiply(multiplicand));
	}

	@Override
	public BigDecimalCompta add(BigDecimal augend) {
		return new BigDecimalCompta(super.add(augend));
	}

	@Override
	public BigDecimalCompta subtract(BigDecimal subtrahend) {
		return new BigDecimalCompta(super.subtract(subtrahend));
	}

	@Override
	public BigDecimalCompta divide(BigDecimal divisor, int scale, RoundingMode roundingMode) {
		return new BigDecimalCompta(super.divide(divisor, scale, roundingMode));
	}

	public BigDecimal toBigDecimal() {
		return BigDecimal.valueOf(this.doubleValue());
	}

	/**
	 * The value itself is serialized by BigDecimal; this class adds no field.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Aucun état propre à cette sous-classe à sérialiser
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Aucun état propre à cette sous-classe à désérialiser
	}
}
