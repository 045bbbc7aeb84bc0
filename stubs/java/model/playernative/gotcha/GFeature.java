package model.playernative.gotcha;

/**
 * Stand-in for the native engine's generated Java binding: the feature ids ISFA answers for.
 */
public enum GFeature {
	FEATUREAVAILABLE_PRIVATE_CLOUD_CLIENT(40),
	FEATUREAVAILABLE_PRIVATE_CLOUD_SERVER(41);

	private final int value;

	private GFeature(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
