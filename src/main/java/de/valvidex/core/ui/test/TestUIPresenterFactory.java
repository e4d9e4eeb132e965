package de.valvidex.core.ui.test;

/**
 * Creates the optional test UI presenter by reflection.
 */
public class TestUIPresenterFactory {

	/**
	 * @return an instance of TestUIPresenterImpl, or null if it is not available
	 */
	public static TestUIPresenter createPresenter() {
		try {
			// Any failure, including the class being absent from this package or of the wrong
			// type, yields null.
			return (TestUIPresenter) Class.forName(TestUIPresenterFactory.class.getPackage().getName() + ".TestUIPresenterImpl").newInstance();
		} catch (Throwable t) {
			return null;
		}
	}

}
