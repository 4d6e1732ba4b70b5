/*
 * Turns a bitmap into on/off RGB data and a preview for a polar grid of 240 angular steps by 32
 * rings. GetDotsColorFromImageInFan samples the image along rays and rings around its centre,
 * reducing each channel to 0 or 1, and getintArray packs that list into 12 bytes per step. The
 * packer's indexing relies on the sampler's list length and order. createColorBitmap draws the
 * same kind of polar samples, with channels forced to 0 or 255, into a blank bitmap for display.
 * makeRoundCorner crops to a centred circle and savePic writes a PNG.
 */
package com.privavio.rgbfontflashfan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privavio.rgbfontflashfan.models.MyColor;
import com.privavio.rgbfontflashfan.models.MyPoint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageManger {

    /**
     * Number of angular steps around the circle; each step spans 360/240 = 1.5 degrees.
     */
    public static int  WIDTHNUM = 240;
    /**
     * Number of radial samples per step; getintArray's twelve byte loops cover exactly 3 × 32 = 96
     * channel values, so they depend on this being 32.
     */
    public static int  HEIGHTNUM=32;

    public static float M_PI=3.1415925f;
    /**
     * Together with HEIGHTNUM it puts the innermost ring at RADIUS/HEIGHTNUM = 5/32 of the maximum
     * radius, so the centre is never sampled.
     */
    public static float RADIUS=5;
    //从原图中获取扇形区域每格的颜色值
    public static List<MyColor> GetDotsColorFromImageInFan(Bitmap bitmap)
    {
        // Ends with WIDTHNUM × HEIGHTNUM = 7680 entries; entry (239 − widthi) × 32 + (31 −
        // heighti) holds that step and ring, so getintArray's index twidth × 32 + theight walks
        // both in reverse.
        List<MyColor> Colors=new ArrayList<>();

        MyPoint CenterPoint=new MyPoint();
        CenterPoint.x=bitmap.getWidth()/2;
        CenterPoint.y=bitmap.getHeight()/2;

        // Halves are taken as integers before the min, so a 201 × 150 bitmap gives maxradius 75.
        float maxradius=Math.min(bitmap.getWidth()/2,bitmap.getHeight()/2);
        for(int widthi=WIDTHNUM-1;widthi>=0;widthi--)
        {
            for(int heighti=HEIGHTNUM-1;heighti>=0;heighti--)
            {
                // Rings spread linearly outward from 5/32 of maxradius; with maxradius 100,
                // heighti 0 gives 15.625 and heighti 31 gives 15.625 + 84.375 × 31/32 ≈ 97.36,
                // just inside the edge.
                double radius=RADIUS/HEIGHTNUM*maxradius+(maxradius-RADIUS/HEIGHTNUM*maxradius)*heighti / HEIGHTNUM;

                //角度从90°起算
                double radian=2*Math.PI/WIDTHNUM*widthi+ Math.PI/2 + Math.PI/50;

                // For widthi 0 the angle is 90° + 3.6° = 93.6°, growing by 1.5° per step; because
                // image y grows downward, a rising angle turns clockwise on screen.
                double xValue=radius*Math.cos(radian);
                double yValue=radius*Math.sin(radian);
                MyPoint imagePoint = new MyPoint();
                // Subtracting 0.5 before truncation shifts the point half a pixel; e.g. 10.3 + 50
                // − 0.5 = 59.8 becomes 59.
                imagePoint.x=(int)(xValue+CenterPoint.x-0.5);
                imagePoint.y=(int)(yValue+CenterPoint.y-0.5);

                if(imagePoint.y>bitmap.getHeight())
                    imagePoint.y=bitmap.getHeight();

                MyColor dotcolor = GetMyColorByPoint(bitmap,imagePoint);

                Colors.add(dotcolor);
            }
        }
        return Colors;
    }

    //按列从右到左读取原图每个像素的颜色值
    public static List<MyColor> GetDotsColorsqrtFromImageInFan(Bitmap bitmap)
    {
        // Holds width × height entries; entry (width − 1 − x) × height + y is pixel (x, y), so
        // columns run right to left and each column runs top to bottom.
        List<MyColor> Colors=new ArrayList<>();

        MyPoint CenterPoint=new MyPoint();
        CenterPoint.x=bitmap.getWidth()/2;
        CenterPoint.y=bitmap.getHeight()/2;


        for(int widthi=bitmap.getWidth()-1;widthi>=0;widthi--)
        {
            for(int heighti=0;heighti<bitmap.getHeight();heighti++)
            {
                MyPoint imagePoint = new MyPoint();
                imagePoint.x=widthi;
                imagePoint.y=heighti;

                MyColor dotcolor = GetMyColorByPoint(bitmap,imagePoint);

                Colors.add(dotcolor);
            }
        }
        return Colors;
    }

    //读取point对应颜色值
    public static MyColor GetMyColorByPoint(Bitmap bitmap,MyPoint imagePoint)
    {
        // Alpha is ignored. Each channel becomes 1 or 0 using getmycolorvalue.
        MyColor color=new MyColor();

        //读取颜色值
        int pixel = bitmap.getPixel(imagePoint.x, imagePoint.y);
        //将通道值保存到MyColor
        int R = Color.red(pixel);
        int G = Color.green(pixel);
        int B = Color.blue(pixel);

        color.r=getmycolorvalue(R);
        color.g=getmycolorvalue(G);
        color.b=getmycolorvalue(B);

        return color;
    }

    /**
     * Like GetMyColorByPoint but keeps alpha and forces each colour channel to 0 or 255, returning
     * a packed ARGB int ready for setPixel; the MyColor only holds the channels in between.
     */
    public static int GetColorByPoint(Bitmap bitmap,MyPoint imagePoint)
    {
        MyColor color=new MyColor();

        //读取颜色值
        int pixel = bitmap.getPixel(imagePoint.x, imagePoint.y);
        //将通道值保存到MyColor
        int A = Color.alpha(pixel);
        int R = Color.red(pixel);
        int G = Color.green(pixel);
        int B = Color.blue(pixel);

        color.r=getsingleValue(R);
        color.g=getsingleValue(G);
        color.b=getsingleValue(B);

        return Color.argb(A, color.r, color.g, color.b);
    }

    //打包扇扇型颜色值
    static public List<Byte> getintArray(List<MyColor> dotscolor )
    {
        // Each step turns 32 dots into 96 values (b, g, r per dot) and then 12 bytes, so the full
        // 7680-entry list yields 240 × 12 = 2880 bytes.
        List<Byte> colors = new ArrayList<>();

        for(int twidth=0;twidth<WIDTHNUM;twidth++)
        {
            List<Integer> iList = new ArrayList<>();
            //每个点按b,g,r顺序展开
            for(int theight=0;theight<HEIGHTNUM;theight++)
            {
                iList.add(dotscolor.get(twidth*HEIGHTNUM+theight).b);
                iList.add(dotscolor.get(twidth*HEIGHTNUM+theight).g);
                iList.add(dotscolor.get(twidth*HEIGHTNUM+theight).r);

            }

            //每8个颜色位打包成一个字节
            int j=0;
            byte r0=0;
            for(int i=0;i<8;i++)
            {
                // The compound |= narrows the int result back to byte without an explicit cast.
                r0|=(iList.get(i)&0xFF)<< j;
                if(i<7)
                    j=j+1;
            }
            byte r1=0;
            j=0;
            for(int i=8;i<16;i++)
            {
                r1|=(iList.get(i)&0xFF)<< j;
                if(i<15)
                    j=j+1;
            }
            byte r2=0;
            j=0;
            for(int i=16;i<24;i++)
            {
                r2|=(iList.get(i)&0xFF)<< j;
                if(i<23)
                    j=j+1;
            }
            byte r3=0;
            j=0;
            for(int i=24;i<32;i++)
            {
                r3|=(iList.get(i)&0xFF)<< j;
                if(i<31)
                    j=j+1;
            }

            byte r4=0;
            j=0;
            for(int i=32;i<40;i++)
            {
                r4|=(iList.get(i)&0xFF)<< j;
                if(i<39)
                    j=j+1;
            }

            byte r5=0;
            j=0;
            for(int i=40;i<48;i++)
            {
                r5|=(iList.get(i)&0xFF)<< j;
                if(i<47)
                    j=j+1;
            }

            byte r6=0;
            j=0;
            for(int i=48;i<56;i++)
            {
                r6|=(iList.get(i)&0xFF)<< j;
                if(i<55)
                    j=j+1;
            }

            byte r7=0;
            j=0;
            for(int i=56;i<64;i++)
            {
                r7|=(iList.get(i)&0xFF)<< j;
                if(i<63)
                    j=j+1;
            }

            byte r8=0;
            j=0;
            for(int i=64;i<72;i++)
            {
                r8|=(iList.get(i)&0xFF)<< j;
                if(i<71)
                    j=j+1;
            }

            byte r9=0;
            j=0;
            for(int i=72;i<80;i++)
            {
                r9|=(iList.get(i)&0xFF)<< j;
                if(i<79)
                    j=j+1;
            }

            byte r10=0;
            j=0;
            for(int i=80;i<88;i++)
            {
                r10|=(iList.get(i)&0xFF)<< j;
                if(i<87)
                    j=j+1;
            }

            byte r11=0;
            j=0;
            for(int i=88;i<96;i++)
            {
                r11|=(iList.get(i)&0xFF)<< j;
                if(i<95)
                    j=j+1;
            }


            // Bytes are appended in bit order, so dot 0's colours lead each step's 12 bytes.
            colors.add(r0);
            colors.add(r1);
            colors.add(r2);
            colors.add(r3);
            colors.add(r4);
            colors.add(r5);
            colors.add(r6);
            colors.add(r7);
            colors.add(r8);
            colors.add(r9);
            colors.add(r10);
            colors.add(r11);
        }
        return colors;
    }

    //原图转换成扇型图
    public static Bitmap createColorBitmap(Bitmap originbitmap)
    {
        //合适的缩放
        Bitmap bitmap=originbitmap;
        // An image over 2000 pixels on either side is shrunk to a tenth before sampling; e.g. 4000
        // × 3000 becomes 400 × 300.
        if ((originbitmap.getWidth() > 2000) || (originbitmap.getHeight() > 2000))
        {
            Matrix m = new Matrix();
            m.postScale(0.1f,0.1f);
            bitmap = Bitmap.createBitmap(originbitmap, 0, 0, originbitmap.getWidth(), originbitmap.getHeight(), m, true);
        }

        //新建一个与源图一样大小的图片
        Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);



        MyPoint imagePoint = new MyPoint();
        imagePoint.x=bitmap.getWidth()/2;
        imagePoint.y=bitmap.getHeight()/2;

        double maxradius=Math.min(bitmap.getHeight()/ 2,bitmap.getWidth()/ 2);
        for(int widthi=0;widthi<WIDTHNUM;widthi++)
        {
            for(int heighti=HEIGHTNUM-1;heighti>=0;heighti--)
            {
                double radius=RADIUS/HEIGHTNUM*maxradius+heighti*(maxradius-RADIUS/HEIGHTNUM*maxradius) / HEIGHTNUM;

                // Unlike the sampler, angle 0 points right with no 90° offset, and the negated
                // sine below makes a rising widthi turn counterclockwise on screen.
                double radian=2*Math.PI/WIDTHNUM*widthi;

                double xValue=radius*Math.cos(radian);
                double yValue=-radius*Math.sin(radian);
                MyPoint pointValue = new MyPoint();
                pointValue.x=(int)(xValue+imagePoint.x-0.5);
                pointValue.y=(int)(yValue+imagePoint.y-0.5);

                int dotcolor = GetColorByPoint(bitmap,pointValue);

                // Each preview pixel is written at the same coordinates it was read from, so the
                // output keeps the source's geometry.
                newbitmap.setPixel(pointValue.x, pointValue.y, dotcolor);
            }
        }

        return newbitmap;
    }

    //将图片中间的正方形区域裁剪成圆形
    public static Bitmap makeRoundCorner(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        // Integer half: a height of 201 gives roundPx 100.
        float roundPx = height / 2;
        // For 300 × 200 the square is left 50, top 0, right 250, bottom 200 with roundPx 100,
        // giving a 200-pixel circle centred horizontally; a square input uses the whole bitmap.
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to transparent so pixels outside the circle keep alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source bitmap only where the grey circle was drawn, using it as a mask;
        // the colour 0xff424242 itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as source and destination, so the square is copied in place
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static void savePic(String filename,Bitmap bitmap){

        try {
            // Failures are printed and not rethrown, so the method returns normally whether or not
            // the file was written.
            FileOutputStream out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Threshold is inclusive: 127 and above give 1, so 127 maps to 1 here but to 0 in
     * getsingleValue.
     */
    static public int getmycolorvalue(int colorvalue){
        if(colorvalue>=127)
            return 1;
        else
            return 0;
    }

    /**
     * Strict threshold: 128–255 give 255 and 0–127 give 0.
     */
    static public int getsingleValue(int colorvalue){
        if(colorvalue>127)
            return 255;
        else
            return 0;
    }
}
