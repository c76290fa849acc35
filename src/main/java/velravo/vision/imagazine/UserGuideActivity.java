/*
 * Shows a swipeable guide of full-size images, choosing the tablet or the phone page set. On a
 * swipe past the last page it opens the main screen chosen by the app type and closes itself.
 */
package velravo.vision.imagazine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.widget.ScrollViewGroup;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserGuideActivity extends BaseActivity {

	@ViewInject(id = R.id.svg_user_guide)
	private ScrollViewGroup svg_user_guide;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		initData();
	}

	private void initData() {
		if (Constant.IS_TABLET) {
			for (int i = 0; i < Constant.NAVI_PAGES_PAD.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(Constant.NAVI_PAGES_PAD[i]);
				// FIT_XY stretches each page to fill the view, ignoring its aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				svg_user_guide.addView(imageView);
			}
		} else {
			for (int i = 0; i < Constant.NAVI_PAGES.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(Constant.NAVI_PAGES[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				svg_user_guide.addView(imageView);
			}
		}


		svg_user_guide.setCurrentScreenIndex(0);
		svg_user_guide.setOnScreenChangeListener(new ScrollViewGroup.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex, int nextIndex) {

				// Only a move past the last page ends the guide: with three pages, indices run 0
				// to 2, and a next index of 3 opens the main screen. finish() keeps the back key
				// from returning to the guide.
				if(nextIndex>=svg_user_guide.getChildCount()){
					if(Constant.APP_TYPE == 0){
						
							startActivity(new Intent(UserGuideActivity.this, MainActivity.class));
						
					}else{
						startActivity(new Intent(UserGuideActivity.this, MainXiaoRenShuActivity.class));
					}
					finish();
				}
			}
		});
	}

}
