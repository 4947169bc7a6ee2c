/*
 * Draws a startup image on a black screen, which Countdown shows for a fixed pause before the
 * activation check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private Image splashImage;
    /**
     * The size is taken when the canvas is constructed, before it is shown.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();

    public SplashCanvas() {
        try {
            this.splashImage = Image.createImage("/qstuff.png");
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        // The image's top-left corner is placed 64 pixels left of and 25 pixels above the center.
        graphics.drawImage(this.splashImage, this.width / 2 - 64, this.height / 2 - 25, 0);
    }
}
