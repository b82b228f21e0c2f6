/*
 * Plain bean that links a certificate to its lot, to a TypeHistoriqueRelance and to a Habiter
 * record, with one getter and one setter per field and no other logic. No constructor sets
 * anything, so each field is null until its setter is called.
 */
package fr.evlanex.gestion.attestation;

import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.relances.TypeHistoriqueRelance;

public class AttestationLot {

    private Attestation attestation;
    private Lot lot;
    private TypeHistoriqueRelance typeHistoriqueRelance;
    private Habiter habiter;

    public Attestation getAttestation() {
        return attestation;
    }

    public void setAttestation(Attestation attestation) {
        this.attestation = attestation;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public TypeHistoriqueRelance getTypeHistoriqueRelance() {
        return typeHistoriqueRelance;
    }

    public void setTypeHistoriqueRelance(TypeHistoriqueRelance typeHistoriqueRelance) {
        this.typeHistoriqueRelance = typeHistoriqueRelance;
    }

    public Habiter getHabiter() {
        return habiter;
    }

    public void setHabiter(Habiter habiter) {
        this.habiter = habiter;
    }

}
