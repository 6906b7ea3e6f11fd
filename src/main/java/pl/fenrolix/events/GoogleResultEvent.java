/*
 * Wraps one result string that only the constructor sets.
 */
package pl.fenrolix.events;

public class GoogleResultEvent {

	private String result;

	public GoogleResultEvent(String result) {

		this.result = result;

	}

	public String getResult() {

		return result;

	}

}
