package velravo.vision.imagazine;

/**
 * Base of the top-bar screens shown as dialogs (login, register, settings, message board, web
 * pages on tablets). Everything they use comes from TopBarActivity.
 */
public class TopBarDialogActivity extends TopBarActivity {

}
