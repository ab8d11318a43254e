/*
 * Runs an interactive image-conversion demo, either as an applet or, through main, inside a frame.
 * The top half shows a source image beside its converted result; the bottom half is a grid of
 * radio buttons that pick a color, geometric, sharpening/edge or 8x8 DCT compression conversion.
 * Every control feeds shared listeners that copy the slider and cut-order combo into thVal/thVal3
 * and encode the choice as kindHenkan (category*100+index+1). They then call henkan, which grabs
 * the source pixels, dispatches to one henkanX_Y routine and builds img2 from the output array
 * pxa. DCT compression runs on a worker thread through run, shows progress with dispPercent and
 * stops when a click raises np; modal dialogs inspect 8x8 blocks of pxb, pxDCT and pxa, or let the
 * user draw shapes that become the source, and with param0 set to 1 the source is text rendered in
 * a chosen font.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//-------------------------------------------------------------
public class ImageProc extends JApplet 
       implements Runnable {

    static String version="[Ver 1.6]";
	
	/**
	 * Static so main can switch to application mode before the constructor runs init. param0
	 * selects the normal image mode (0) or the text-image mode (1); it comes from the command line
	 * or from the applet parameter.
	 */
	static int
		appletMode=1,// 0: appli, 1: applet
		param0=0; //--- for applet param
									
/**
 * Self reference, used as the Runnable for worker threads and as the anchor for dialog placement.
 */
ImageProc pf = this;
/**
 * Never shown; it only serves as the owner of the modal dialogs.
 */
JFrame jfr= new JFrame();
/**
 * th runs either the startup repaint or a DCT compression; th1 polls the text field in text-image
 * mode.
 */
Thread th,th1;
	
/**
 * w,h hold the size of the display panels and are refreshed in each panel's paint. dx,dy are the
 * current margins of the drawn result; dx0/dy0 and dx1/dy1 are the margins chosen for the
 * full-panel and the framed layouts.
 */
int
	w,h,
	dx0=5,dy0=5,
	dx1=75,dy1=5,
	dx=5,dy=5;
/**
 * Block size for the DCT. The transform, the cut, the progress display and the block viewer all
 * work in M×N blocks and leave the right and bottom strips narrower than a block untouched.
 */
final int	M=8,N=8;	//--- DCTブロックサイズ
	
/**
 * img is the conversion source and imgM its gray preview for monochrome DCT. img2 is the converted
 * result, where null means it must be recomputed. imgS holds the sample images, loaded in init in
 * the order of fimg.
 */
Image img=null, imgM=null, img2=null, imgS[]= new Image[6];
/**
 * fimg entries pair by index with the first six inam labels and with imgS. The remaining three
 * labels name the drawing, file and reuse-result sources.
 */
String	fimg[] = { "sunflower.jpg", "crocus.gif", "guitar.jpg", "girl.jpg", 
                    "bigarch.jpg", "grid.gif" },
		inam[]={ "ひまわり", "ｸﾛｯｶｽ", "ｷﾞﾀｰ",
	         "少女", "広島ﾋﾞｯｸﾞｱｰﾁ", "格子", "簡易図形入力", 
	         "画像file入力", "変換後画像入力"	 },
curDir=".";
/**
 * Luminance weights shared by the monochrome and binarize conversions, monoC and the Y channel of
 * RGBtoYIQ. They sum to 1.0, so white stays at 255.
 */
double	rval=0.299,gval=0.587,bval=0.114;
	/* RGB --> R' = min(255,r*0.299+g*0.587+b*0.114 +0.5) */

int	kindHenkan=0,
	thVal=0,thVal3=0,
	maxh=600,
	pgwo=0,pgho=0, //--- original picture size
	pgw,pgh,mb0,nb0,mb,nb, //--- Xsize,Ysize,mblock,nblock
	pxb[],pxa[],
	startFlag=0, //--- 0:初期状態, 1:変換選択後
	calcFlag=0, 	//--- 0: ready for processing, 1: processing
	np=0,xp[]=new int[4],yp[]=new int[4], //--- X,Ypoint for polygon hosei
	xc,yc, 		//--- クリック位置
	hoval;
	
/**
 * Cosine (and, for the cylinder, sine) of the tilt used by the circle and cylinder conversions.
 */
double	cosa,sina;

/**
 * Each pixel's long packs up to three 16-bit coefficients, each stored with a +32768 offset so a
 * signed value fits. The first component ends up in bits 32-47, the second in 16-31 and the third
 * in 0-15, matching the shifts sDCT in the block viewer.
 */
long	pxDCT[];	//--- DCT係数 (成分毎に16bit)

/**
 * Set to the number of drawn shapes by the drawing dialog, or to 1 after a successful file load.
 * The action listener stops when it stays 0, so a cancelled input keeps the previous state.
 */
int	nElem=0;
/**
 * Last gamma computed; shared by the curve in dispGraph and by henkan1_6.
 */
double	gamma;

//------ Application class -------
    JPanel   p0=new JPanel(), p1=new JPanel(),
             p11=new JPanel(), p12=new JPanel(),
             p11c=new JPanel11c(), p12c=new JPanel12c(),
             p2=new JPanel();
    /**
     * Source selectors: indices 0-5 pick imgS, 6 the drawing dialog, 7 a file, 8 the last
     * converted image.
     */
    JRadioButton	rb1[]=new JRadioButton[9];
    JLabel	lab11=new JLabel("変換前画像",JLabel.CENTER),
			lab12=new JLabel("変換後画像",JLabel.CENTER);
    /**
     * Conversion selectors for the four categories. Index i in rbcK gives kindHenkan=K*100+i+1;
     * entries with empty text are disabled placeholders.
     */
    JRadioButton	rbc1[],rbc2[],rbc3[],rbc4[];
    JCheckBox chkH=new JCheckBox("High pass filter"),
              chkP=new JCheckBox("Check Pixel(IDCT後)", true);
    /**
     * Labels for cut orders 0-14. The selected index becomes thVal3: the largest i+j kept in an
     * 8×8 block, or with high pass the smallest. With 14 = 7+7, low pass keeps every coefficient.
     */
    Object item[]={"０次","１次","２次","３次","４次","５次","６次",
                   "７次","８次","９次","１０次","１１次","１２次",
                   "１３次","１４次"};
    JComboBox cbTh=new JComboBox(item);
    JLabel 	labc1=new JLabel("色調変換",JLabel.CENTER),
			labc2=new JLabel("幾何変換",JLabel.CENTER),
			labc3=new JLabel("鮮鋭化・エッジ検出",JLabel.CENTER),
			labc4=new JLabel("DCT",JLabel.CENTER),
			labc9=new JLabel("Pixel等 表示", JLabel.CENTER);
    JButton btn0=new JButton("Pixel(before)表示"),
			btn1=new JButton("DCT係数表示"),
			btn2=new JButton("Pixel(after)表示"),
			btn3=new JButton("& DCT表示"),
			btn4=new JButton("");
    JButton btnSave=new JButton("変換後画像Save");
    JLabel labCmd=new JLabel("",JLabel.CENTER),
			labTh=new JLabel("",JLabel.RIGHT);
    /**
     * One slider serves as threshold, gamma, alpha, width, angle or offset depending on the
     * selection. setThreshold copies its value into thVal.
     */
    JSlider slTh=new JSlider(JSlider.HORIZONTAL,0,255,128);
    /**
     * After normal label painting, draws the transfer curve of the current color conversion.
     */
    JLabel labThG=new JLabel(""){ //--- sub-class for グラフ
			public void paint(Graphics g){
				super.paint(g);
				dispGraph(g);
			}
		};
    JLabel	labTh2=new JLabel("カット次数：",JLabel.RIGHT),
			labTh3,
			labPas=new JLabel("通過周波数（緑色）",JLabel.CENTER);
/**
 * Tells run which job a new thread does: 0 for the delayed repaint or DCT, 1 for watching the text
 * field. The thread reads it when it starts running.
 */
int	thNo=0;

//------ 文字画像変換用 -------
Color	col1=Color.RED;
/**
 * Font last built by paint1 from fontN, fontS and size.
 */
Font	font;
String	moji="散歩道", fontN="Dialog";
/**
 * aFlag 1 means the text-image source was replaced by a converted result, so paint1 draws img
 * instead of re-rendering the text. size is the text height as a percentage of the panel height.
 */
int		fontS=0, size=50, aFlag=0;
    JLabel	labM=new JLabel("文　字",JLabel.CENTER);
    JTextField tfM=new JTextField(moji);
    JLabel	labC=new JLabel("文字色",JLabel.CENTER);
    /**
     * itemC pairs by index with col.
     */
    Object	itemC[]={"Red","Magenta","Green","Gray","Cyan","Yellow","Orange","Blue","Pink","lightGray"};
    Color	col[]={Color.RED,Color.MAGENTA,Color.GREEN,Color.GRAY,Color.CYAN,Color.YELLOW,Color.ORANGE,
    			Color.BLUE,Color.PINK,new Color(0xcccccc)};
    JComboBox cbC=new JComboBox(itemC);
    JLabel	labFn=new JLabel("ﾌｫﾝﾄ名",JLabel.CENTER);
    /**
     * Filled with the installed font family names in init when param0 is 1; cbFn is created there
     * too.
     */
    Object	itemFn[];
    JComboBox cbFn;
    JLabel	labFs=new JLabel("ﾌｫﾝﾄｽﾀｲﾙ",JLabel.CENTER);
    Object	itemFs[]={"PLAIN","ITALIC","BOLD","ITALIC/BOLD"};
    /**
     * Style constants by index of itemFs; the last entry combines the ITALIC and BOLD flags.
     */
    int		itemFsi[]={Font.PLAIN,Font.ITALIC,Font.BOLD,Font.ITALIC|Font.BOLD};
    JComboBox cbFs=new JComboBox(itemFs);
    JLabel	labS=new JLabel("サイズ(%)",JLabel.CENTER);
    Object	itemS[]={"10","20","30","40","50","60","70","80","90","100"};
    JComboBox cbS=new JComboBox(itemS);
    JButton	btnA=new JButton("変換後画像入力");

//------------ application method----------

    // Mainメソッド
	//--- param: 1:文字画像
	
	public static void main(String[] args) {

	// Set before the constructor calls init, so that init skips getParameter, which is only
	// meaningful inside an applet context.
	appletMode=0;
	// An optional first argument selects the mode; it must be an integer.
	if(args.length > 0) param0= Integer.parseInt(args[0]); 

        JFrame frame=new JFrame("統合画像変換（色調・幾何・鮮鋭化/エッジ検出・DCT）"
        		+ version);
		if(param0==1) frame=new JFrame("文字画像変換（色調・幾何・鮮鋭化/エッジ検出・DCT）"
        		+ version);

        // The String constructor calls init itself, because outside a browser nothing else does.
        frame.getContentPane().add(new ImageProc("Win"));
        frame.setSize(800,700);
        frame.setVisible(true);
        //---- for window closing
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

//----- constructor -------
    public ImageProc(){
    }
   
    public ImageProc(String s){
        init();
    }
    
//----- init method -------
    public void init(){

// As an applet, the mode comes from the page parameter param0, which must hold an integer.
if(appletMode==1) {
	param0= Integer.parseInt(getParameter("param0"));
	System.out.println("param0="+param0);
}

        Container cp= getContentPane();
        // Top half: source selectors, both images and the slider row. Bottom half: the conversion
        // grid.
        cp.setLayout(new GridLayout(2,1));
        Border bd=BorderFactory.createLineBorder(Color.GREEN, 1),
			   bd1=BorderFactory.createRaisedBevelBorder(),
               bd2=BorderFactory.createLineBorder(Color.BLUE, 2);
        TitledBorder bd3=BorderFactory.createTitledBorder(bd2,"変換の種類");
        TitledBorder bd4=BorderFactory.createTitledBorder(bd1,"Pixel(before/after)");

        JPanel p=new JPanel();				//--- 1st panel
        p.setLayout(new BorderLayout());
        
        ButtonGroup bg=new ButtonGroup();	//--- make BG of kind of conversion
        // All nine source buttons are created even in text mode, so later loops over rb1 never
        // meet a null.
        for(int i=0; i<rb1.length; i++){
        	rb1[i]=new JRadioButton(inam[i]);
        }
        
		if(param0 == 0) {		//--- 色等
	        p0.setLayout(new FlowLayout());
    	    p0.setBorder(bd);
        	for(int i=0; i<rb1.length; i++){
        		// In applet mode the file-input choice is left out of the panel, though it is
        		// still created and wired.
        		if(appletMode==1) if(i==7)	continue;
            	bg.add(rb1[i]);
            	p0.add(rb1[i]);
        	}
        	// This default matches img=imgS[4], set at the end of init.
        	rb1[4].setSelected(true);
		}
		else {					//--- 文字画像変換
//------------ for font
		    GraphicsEnvironment o= GraphicsEnvironment.getLocalGraphicsEnvironment();
		    itemFn = o.getAvailableFontFamilyNames();
		    cbFn= new JComboBox(itemFn);
		    cbFn.setSelectedItem("ＭＳ Ｐゴシック");
			p0.setLayout(new GridLayout(2,6));
			p0.add(labM); 	 setBF2(labM);
			p0.add(labC); 	 setBF2(labC);
			p0.add(labFn);	 setBF2(labFn);
			p0.add(labFs);	 setBF2(labFs);
			p0.add(labS); 	 setBF2(labS);
			p0.add(new JLabel());
			p0.add(tfM);
			p0.add(cbC);
			p0.add(cbFn);	
			p0.add(cbFs); 	
			p0.add(cbS); 	
			p0.add(btnA);
		}
        p.add(p0,BorderLayout.NORTH);
        
//------------- Panel 1  画像表示 ----------

        p1.setLayout(new GridLayout(1,2));
        
        p11.setLayout(new BorderLayout());
        p11.setBorder(bd);
        lab11.setOpaque(true);
        lab11.setForeground(Color.blue);  lab11.setBackground(new Color(0xccccff));
        p11.add(lab11,BorderLayout.NORTH);    p11.add(p11c);   p11c.setBackground(Color.WHITE);
        p1.add(p11);

        p12.setLayout(new BorderLayout());
        p12.setBorder(bd);
        lab12.setOpaque(true);
        lab12.setForeground(Color.blue);  lab12.setBackground(new Color(0xccccff));
        p12.add(lab12,BorderLayout.NORTH); p12.add(p12c);   p12c.setBackground(Color.WHITE);
        p1.add(p12);
        
        p.add(p1);
        
//--------------- Panel 2 -----------
        
        p2.setLayout(new GridLayout(1,5));
        p2.setBorder(bd);
        
        p2.add(labCmd);
        labCmd.setOpaque(true);
        labCmd.setForeground(Color.blue);  labCmd.setBackground(new Color(0xccff00));
        labCmd.setBorder(bd3);
        p2.add(labTh);
        p2.add(slTh);
        p2.add(labThG);	//--- special label for Graph display

// The save button is only added in application mode.
if(appletMode==0)    {   
	p2.add(btnSave);
	btnSave.setBorder(bd1);
}
        p.add(p2,BorderLayout.SOUTH);
        
//------- add 最上レベル Panel ---------

        cp.add(p);

//------- Panel3(下部の変換選択panel)  ----

        JPanel p3=new JPanel();
        // 9 rows of 6 cells. Each ten-button category uses its label, 5 buttons, an empty cell and
        // 5 more, filling two rows. The DCT label and 4 buttons share two rows with the seven
        // option cells, and the viewer buttons fill the last row.
        p3.setLayout(new GridLayout(9,6));
        
        rbc1=new JRadioButton[]{
        	new JRadioButton("ネガ反転"),
			new JRadioButton("R成分抽出"),
			new JRadioButton("G成分抽出"),
			new JRadioButton("モノクロ"),
			new JRadioButton("２値化"),
			new JRadioButton("ガンマ補正"),
			new JRadioButton("明るく(濃度変換)"),
			new JRadioButton("暗く(濃度変換)"),
			new JRadioButton("ｺﾝﾄﾗｽﾄ変換"),
			new JRadioButton("半透明化")
        };

        rbc2=new JRadioButton[]{
        	new JRadioButton("台形画像"),			//--- 上辺幅
			new JRadioButton("任意４辺形画像"),
			new JRadioButton("魚眼画像"),			//--- 魚眼係数 
			new JRadioButton("円形画像"),
			new JRadioButton("立方体へ貼り付け"),
			new JRadioButton("円筒側面へ貼り付け"),
			new JRadioButton("ワープ(ねじれ)"), 	//--- ねじれ角 
			new JRadioButton("ﾄﾘﾑ & ﾜｰﾌﾟ"), 
			new JRadioButton(""),    
			new JRadioButton("")
        };

        rbc3=new JRadioButton[]{
        	new JRadioButton("鮮鋭化"),					//--- ラプラシアンフィルタ
			new JRadioButton("差分によるエッジ検出"),
			new JRadioButton("Robertsのエッジ検出"),
			new JRadioButton("Prewittのエッジ検出"),
			new JRadioButton("Sobelのエッジ検出"),
			new JRadioButton("エンボス効果"),
			new JRadioButton(""),   
			new JRadioButton(""),
			new JRadioButton(""),   
			new JRadioButton("")
        };
        
        rbc4=new JRadioButton[]{
        	new JRadioButton("RGB画像のまま圧縮"),
			new JRadioButton("モノクロ化して圧縮"),
			new JRadioButton("YIQに変換して圧縮"),
			new JRadioButton("")
        };

		// One group spans all four categories, so only one conversion is selected at a time;
		// checkKindHenkan relies on this.
		ButtonGroup bg1=new ButtonGroup();
		
        p3.add(labc1);  //--- 色調変換
        labc1.setOpaque(true);
        labc1.setBackground(new Color(0xffccff));
        labc1.setBorder(bd2);
        for(int i=0; i<5; i++){
        	bg1.add(rbc1[i]);    p3.add(rbc1[i]);    
        }
        p3.add(new JLabel());
        for(int i=5; i<rbc1.length; i++){
        	bg1.add(rbc1[i]);    p3.add(rbc1[i]);	
		}
        
        p3.add(labc2);  //--- 幾何変換
        labc2.setOpaque(true);
        labc2.setBackground(new Color(0x90ee90));
        labc2.setBorder(bd2);
        for(int i=0; i<5; i++){
        	bg1.add(rbc2[i]);    p3.add(rbc2[i]);    
        }
        p3.add(new JLabel());
        for(int i=5; i<rbc2.length; i++){
        	bg1.add(rbc2[i]);    p3.add(rbc2[i]);
        	if(rbc2[i].getText().equals(""))	rbc2[i].setEnabled(false);
        }
        
        p3.add(labc3);  //--- 鮮鋭化・エッジ検出
        labc3.setOpaque(true);
        labc3.setBackground(new Color(0xffccff));
        labc3.setBorder(bd2);
        for(int i=0; i<5; i++){
        	bg1.add(rbc3[i]);    p3.add(rbc3[i]);
        }
        p3.add(new JLabel());
        for(int i=5; i<rbc3.length; i++){
        	bg1.add(rbc3[i]);    p3.add(rbc3[i]);
        	if(rbc3[i].getText().equals(""))	rbc3[i].setEnabled(false);
        }
        
        // DCT section: a label plus four buttons, the last one disabled; the option cells that
        // follow continue these rows.
        p3.add(labc4);  //  rbc4 DCTデータ圧縮
        labc4.setOpaque(true);
        labc4.setBackground(new Color(0x90ee90));
        labc4.setBorder(bd2);
        for(int i=0; i<rbc4.length; i++){
        	bg1.add(rbc4[i]);    p3.add(rbc4[i]);
        	if(rbc4[i].getText().equals(""))	rbc4[i].setEnabled(false);
        }
       
        p3.add(labPas); labPas.setForeground(new Color(0x006600));
        p3.add(new JLabel("(離散ｺｻｲﾝ変換)", JLabel.CENTER));
        p3.add(chkP); chkP.setBackground(Color.YELLOW);
        p3.add(chkH); chkH.setBackground(Color.YELLOW);

        p3.add(labTh2);
        labTh2.setOpaque(true);
		labTh2.setBackground(new Color(0xffffcc));
        p3.add(cbTh); cbTh.setBackground(new Color(0xffffcc));

//------- 周波数表示Label --------

        labTh3=new JLabel(){ //--- 周波数表示Label サブクラス
			public void paint(Graphics g){
				super.paint(g);
				dispFreqRange(g);
			}
		};
        
		p3.add(labTh3);

        p3.add(labc9);  //--- Pixel等表示 
        labc9.setOpaque(true);
        labc9.setBackground(new Color(0xccccff));
        labc9.setBorder(bd2);
        p3.add(btn0); btn0.setBorder(bd1);
        p3.add(btn1); btn1.setBorder(bd1);
        p3.add(btn2); btn2.setBorder(bd1);
        p3.add(btn3); btn3.setBorder(bd4);
        p3.add(btn4); btn4.setBorder(bd1);

        cp.add(p3);
        
//------- Action Listener ----------
ActionListener o=new ActionListener(){
	// Shared handler for every button, checkbox and radio button of the main window.
	public void actionPerformed(ActionEvent e){
		// While a conversion is marked as running, input is ignored; before the first conversion
		// is chosen, kindHenkan is 0 and everything is accepted.
		if(kindHenkan > 0 &&  calcFlag==1) return;
		// Any click resets np, which clears quadrilateral point entry and any DCT cancel request.
		np=0;
		setThreshold();
		
		// The four block viewers open modal dialogs and leave the images untouched.
		if(e.getSource()==btn0)    {
			new MyDialogDCT(0,"pixel(before)"); 	
			return;
		}
		if(e.getSource()==btn1)    {
			new MyDialogDCT(1,"DCT係数"); 	
			return;
		}
		if(e.getSource()==btn2)    {
			new MyDialogDCT(2,"pixel(after)"); 	
			return;
		}
		if(e.getSource()==btn3)    {
			new MyDialogDCT(3,"pixel(before/after) & DCT"); 	
			return;
		}

		if(e.getSource()==btnSave)  {
			imageOUT(img2,1); //--- 変換後画像Save
			return;
		}

		// Picking a sample image resets pgwo, so the source label omits the original file size.
		if(e.getSource()==rb1[0]){	img=imgS[0]; 		pgwo=0; 	}
		else if(e.getSource()==rb1[1]){	img=imgS[1];	pgwo=0; 	}
		else if(e.getSource()==rb1[2]){	img=imgS[2];	pgwo=0; 	}
		else if(e.getSource()==rb1[3]){	img=imgS[3];	pgwo=0; 	}
		else if(e.getSource()==rb1[4]){	img=imgS[4];	pgwo=0; 	}
		else if(e.getSource()==rb1[5]){	img=imgS[5];
										pgwo=0; 	}
		else if(e.getSource()==rb1[6]){	new MyDialogCAD();
										pgwo=0;
										if(nElem==0) return;		}
		else if(e.getSource()==rb1[7]){	imageIN();
										if(nElem==0) return;   		}
		else if(e.getSource()==rb1[8]||e.getSource()==btnA) {
			if(img2==null) return;
			int pgw=img2.getWidth(p11c);
			pgwo=0;
			int pgh=img2.getHeight(p11c);
			PixelGrabber pxg = 
				new PixelGrabber(img2,0,0,pgw,pgh,true);//--- for Source
			try { pxg.grabPixels(); } 
			catch (InterruptedException e1){}
			int p[]=(int[])pxg.getPixels();

			MemoryImageSource mis= 
					new MemoryImageSource(pgw,pgh,p,0,pgw);
			img=createImage(mis);
			// When triggered by the text-mode button, aFlag stops paint1 from redrawing the text
			// over the reused image.
			if(e.getSource()==btnA)	aFlag=1;
		}
		else if(e.getSource()==chkH)	{
			setThreshold(); labTh3.repaint();
			if(startFlag==0) return;
		}
		else if(e.getSource()==chkP){
			if(startFlag==0) return;
		} 
		else {	//--- 色調・幾何・鮮鋭化・DCT変換の選択
			// Any other source is a conversion button: record its code, pick margins, and return
			// the slider to its middle ((0+255)/2 = 127).
			checkKindHenkan();
			// Codes 201-206 draw over the whole panel, so they get the small margins.
			if(kindHenkan>200&&kindHenkan<207){ dx=dx0; dy=dy0; }
			else			   {	dx=dx1; dy=dy1; }
			setThreshold();
			startFlag=1;		//--- 変換処理の開始
			if(slTh.isVisible())
				slTh.setValue((slTh.getMinimum()+slTh.getMaximum())/2); 
			}
		// Every path reaching here needs a fresh result.
		img2=null;
		calcFlag=1;

		// Sharpening and DCT first run a preparation pass, henkan(0), which builds the gray
		// preview imgM (and, for DCT, the coefficient arrays) before the real conversion.
		for(int i=0; i<rbc3.length; i++){
			if(rbc3[i].isSelected()&&startFlag==1)	henkan(0);
		}
		for(int i=0; i<rbc4.length; i++){
			if(rbc4[i].isSelected()&&startFlag==1)	henkan(0);
		}

		// The preparation pass may already have cleared calcFlag when no source image exists.
		if(calcFlag==1) henkan(1);
		repaint();
    }
};

		// Every selector shares the one handler; the background colors match the category label
		// colors set above.
		for(int i=0; i<rb1.length; i++){
				rb1[i].addActionListener(o);
		}
		for(int i=0; i<rbc1.length; i++){
				rbc1[i].addActionListener(o);
				rbc1[i].setBackground(new Color(0xffccff));
		}
		for(int i=0; i<rbc2.length; i++){
				rbc2[i].addActionListener(o);
				rbc2[i].setBackground(new Color(0x90ee90));
		}
		for(int i=0; i<rbc3.length; i++){
				rbc3[i].addActionListener(o);
				rbc3[i].setBackground(new Color(0xffccff));
		}
		for(int i=0; i<rbc4.length; i++){
				rbc4[i].addActionListener(o);
				rbc4[i].setBackground(new Color(0x90ee90));
		}
		chkH.addActionListener(o); chkP.addActionListener(o);
		btn0.addActionListener(o); btn1.addActionListener(o);
		btn2.addActionListener(o); btn3.addActionListener(o);
		btnSave.addActionListener(o);
// The reuse button exists only in text mode.
if(param0 ==1 )    btnA.addActionListener(o);

//----- create Change listener ------
		ChangeListener oc= new ChangeListener(){
			// A slider move marks the conversion for recomputation; the conversion reruns whenever
			// calcFlag is set, and the window is repainted.
			public void stateChanged(ChangeEvent e){
				if(e.getSource()==slTh) {
					setThreshold();
					calcFlag=1; img2=null; 
				}
				if(calcFlag==1) henkan(1);// 変換処理
				repaint();
			}
		};
		slTh.addChangeListener(oc);
		// Major ticks only at 0 and 255, labelled; minor ticks every 10.
		slTh.setMajorTickSpacing(255);
		slTh.setMinorTickSpacing(10);
		slTh.setPaintLabels(true);
		slTh.setPaintTicks(true);
		slTh.setBackground(Color.GRAY);
//-----------Item Listener ----------
		ItemListener io= new ItemListener(){
			// A cut-order change recomputes the DCT; it is ignored while a conversion is running.
			public void itemStateChanged(ItemEvent e){
				if(calcFlag==1)   return;

				if(e.getSource()==cbTh) {
					thVal3=cbTh.getSelectedIndex();
					labTh3.repaint();
					calcFlag=1;   img2=null;
				}
				if(calcFlag==1) henkan(1);// 変換処理
				repaint();
			}
		};

		cbTh.addItemListener(io);

				// Default cut order 8. Selecting it fires the listener while img is still null, so
				// henkan returns at once; calcFlag is then cleared again.
				cbTh.setSelectedIndex(8);
				calcFlag=0;
				
//-----------Item Listener ----------	//--- for 文字画像変更
		ItemListener io3= new ItemListener(){
			// Text-mode style controls update the fields paint1 reads. img2 becomes null, so the
			// right panel shows no result until the next conversion.
			public void itemStateChanged(ItemEvent e){
				Object obj=e.getSource();
				if(obj==cbC) {	col1=col[cbC.getSelectedIndex()]; }
				else if(obj==cbFn) {fontN=(String)cbFn.getSelectedItem();	}
				else if(obj==cbFs) {fontS=itemFsi[cbFs.getSelectedIndex()];	}
				else if(obj==cbS)  {size=Integer.parseInt((String)cbS.getSelectedItem());}
				img2=null;

				if(calcFlag==1) henkan(1);// 変換処理
				repaint();
			}
		};
		if(param0 ==1 ){
			cbC.addItemListener(io3); cbFn.addItemListener(io3); cbFs.addItemListener(io3); 
			// Index 4 selects 50 %, which also fires this listener once.
			cbS.addItemListener(io3);  cbS.setSelectedIndex(4);
		}	
		//---------- create IMage from name ---------------

		if(param0 ==0){
			try {
				// An applet loads the samples relative to its document base, an application from a
				// fixed relative folder. An IOException ends the loop, leaving the remaining
				// entries null.
				if(appletMode==1)
					for(int i=0; i<fimg.length; i++){
						URL url=new URL(getDocumentBase(),"img/"+fimg[i]);
						imgS[i]=ImageIO.read(url);
					}
				else
					for(int i=0; i<fimg.length; i++){
						imgS[i]=ImageIO.read(new File("../../img/"+fimg[i]));
					}
			} catch (IOException e){ e.printStackTrace(); }
		}
		// In text mode imgS stays empty, so img is null until paint1 renders the text.
		img=imgS[4];
		repaint();   	
	
//------- (set initial value)  --------

		setToolTip();		// for tool tip
		setThreshold();
		
		// This first thread runs with kindHenkan 0 and only repaints after 100 ms.
		th=new Thread(pf);
		thNo=0;
		th.start();
		if(param0==1){
			// Text mode draws without margins.
			dy=dy1=dy0=0;	dx=dx1=dx0=0;
		    th1=new Thread(pf);	//--- 文字列入力の監視
			thNo=1;
		    th1.start();
		}
	}
	
//------------ conversion method ------------
	public int calcA(int x0,int y0,int x1,int y1,int x2,int y2){
		// Twice the signed area of the triangle (x0,y0),(x1,y1),(x2,y2): its sign tells on which
		// side of the line from point 0 to point 1 the third point lies. For example,
		// (0,0),(10,0),(0,10) gives 100.
		return (x1-x0)*(y2-y0)-(x2-x0)*(y1-y0);
	}
	
	/**
	 * Finds the selected conversion button and encodes it as category*100+index+1; the third
	 * geometric button gives 203. If nothing is selected, kindHenkan keeps its old value.
	 */
	public void checkKindHenkan(){
		for(int i=0; i<rbc1.length; i++){
			if(rbc1[i].isSelected()){
				kindHenkan=101+i;
				return;
			}
		}
		for(int i=0; i<rbc2.length; i++){
			if(rbc2[i].isSelected()){
				kindHenkan=201+i;
				return;
			}
		}
		for(int i=0; i<rbc3.length; i++){
			if(rbc3[i].isSelected()){
				kindHenkan=301+i;
				return;
			}
		}
		for(int i=0; i<rbc4.length; i++){
			if(rbc4[i].isSelected()){
				kindHenkan=401+i;
				return;
			}
		}
	}
	
	/**
	 * Zeroes coefficients of one M×N block stored row-major with stride w at (ox,oy). Low pass
	 * keeps i+j<=thVal3 and high pass keeps i+j>=thVal3. For example, thVal3=2 with low pass keeps
	 * 6 of the 64 coefficients.
	 */
	public void cutDCT(int p[],int ox,int oy,int w,int h) { //--- カット次数による係数の削除
		for(int i=0;i<M;i++)
			for(int j=0;j<N;j++){
				if(!chkH.isSelected()){
					if(i+j > thVal3) p[(oy+j)*w+ox+i] = 0;
				}
				if(chkH.isSelected()){
					if(i+j < thVal3) p[(oy+j)*w+ox+i] = 0;
				}
			}
	}
	
	/**
	 * Forward 2D DCT of one block, where x is the horizontal frequency u and y the vertical v.
	 * Only the c(u)c(v) factors are applied, so coefficients are four times the orthonormal ones
	 * and IDCT divides by M*N/4. A flat block of 128 gives DC 64*128/2 = 4096 and zero elsewhere.
	 */
	public void DCT(int px[],int pxa[],int ox,int oy,int w,int h) { //--- px[]-->pxa[]
		double s,c1,c2,rt2= 1.0/Math.sqrt(2.0);
		for(int y=0;y<N;y++) {	//v
			if(y==0) c2=rt2;
			else 	 c2=1.0;
			for(int x=0;x<M;x++){  //u
				if(x==0) c1=rt2;
				else	c1=1.0;
				s=0.0;
				for(int i=0;i<M;i++)
					for(int j=0;j<N;j++)
						s += px[(oy+j)*w+ox+i] * Math.cos((2.0*i+1.0)*x*Math.PI/2.0/M)
							  * Math.cos((2.0*j+1.0)*y*Math.PI/2.0/N);
				pxa[(oy+y)*w+ox+x] = (int)Math.round(s*c1*c2);
			}
		}
	}//DCT
	
	/**
	 * Inverse of DCT: reads coefficients from px and writes pixels into pxa, the reverse parameter
	 * order of DCT. Flat example: DC 4096 gives s = 4096/2 = 2048, and 2048*4/64 = 128.
	 */
	public void IDCT(int pxa[],int px[],int ox,int oy,int w,int h) { //--- px[] ---> pxa[]
		double s,c1,c2,rt2= 1.0/Math.sqrt(2.0);
		int sn;
		for(int j=0; j<N; j++) for(int i=0; i<M; i++)	{
			s=0.0;
			for(int x=0; x<M; x++) {
				if(x==0) c1=rt2;
				else  	c1=1.0;
				for(int y=0; y<N; y++) {
					if(y==0) c2=rt2;
					else	c2=1.0;
					s+=c1*c2*px[(oy+y)*w+ox+x]*
						Math.cos((2.0*i+1.0)*x*Math.PI/2.0/M)*
						Math.cos((2.0*j+1.0)*y*Math.PI/2.0/N);
				}
			}
			sn=(int)Math.round( s*4.0/M/N );
			// Clamps to 0..255 when the check box asks for it. YIQ data uses a 10-bit range and is
			// clamped in henkan4_3 instead.
			if(chkP.isSelected()&&!rbc4[2].isSelected()) {
				if(sn<0) sn=0;
				if(sn>255) sn=255;
			}
			pxa[(oy+j)*w+ox+i] = sn;
		}
	}//IDCT
	
	/**
	 * Paints the 15 cut orders as equal cells and fills in green those the filter passes: cells
	 * 0..thVal3 for low pass, thVal3..14 for high pass.
	 */
	public void dispFreqRange(Graphics g){ //--- 周波数表示Label サブクラス
	int w=labTh3.getWidth();
	int h=labTh3.getHeight();
	int nx=14; //--- 最大次数

		g.setColor(new Color(0xffffcc));
		g.fillRect(0,0,w,h);

		
		g.setColor(Color.GREEN);
		
		if(!chkH.isSelected()){			
			g.fillRect(0,0,w*(thVal3+1)/(nx+1),h);
		}
		if(chkH.isSelected()){
			g.fillRect(w*thVal3/(nx+1),0,w-w*thVal3/(nx+1),h);
		}
		g.setColor(Color.BLUE);
		g.drawRect(0,0,w-1,h-1);
		
		for(int i=0; i<=nx; i++) {
			g.setColor(Color.BLUE);
			g.drawLine(w*i/(nx+1),1,w*i/(nx+1),h-1);
			g.setColor(Color.RED); //--- 数値
			// Two-digit orders are written as the tens digit above the units digit.
			if(i<10) g.drawString(""+i,w*i/(nx+1)+1,h-5);
			else  {g.drawString(""+i/10,w*i/(nx+1)+1,h/2);
				   g.drawString(""+i%10,w*i/(nx+1)+1,h-5); }
			
		}
	}
	/**
	 * Draws the input/output curve of the selected color conversion in a d×d box whose lower-left
	 * corner is (x0,y0). Input grows to the right and output upward, scaled so that 255 maps to d.
	 */
	public void dispGraph(Graphics g){ //--変換グラフ表示(sub-class) 
	int w=labThG.getWidth();
	int h=labThG.getHeight();
	int x0=w/2;
	int y0=h-2;
	int d=h-4;
	
		// Geometric, edge and DCT conversions and the channel and mono conversions have no curve.
		if(kindHenkan==0||kindHenkan>200) return;
		if(kindHenkan>=102&&kindHenkan<=104) return;
		// For translucency, a blue band is drawn on the result panel instead, using the outer
		// panel size this.w/this.h.
		if(kindHenkan==110){
			Graphics g3=p12c.getGraphics();
			g3.setColor(Color.BLUE);
			g3.fillRect(dx-10,this.h/2,this.w-2*(dx-10),5*dy);
			return;
		}

		g.setColor(Color.BLUE);
		g.drawString("変換特性",15,h*3/5);
		g.drawString("In",x0+d+5,y0);
		g.setColor(Color.RED);
		g.drawString("Out",x0-20,y0-d+10);
		g.setColor(Color.BLUE);
		g.drawRect(x0,y0-d,d,d);
		g.drawLine(x0,y0,x0+d,y0-d); // 補助線 (y=x)

//-- スライダ値に連動した変換曲線
		g.setColor(Color.RED); 
		switch(kindHenkan){
		case 101: 	 //ネガ
			g.drawLine(x0,y0-d,x0+d,y0);
			break;
		case 102: 	break;
		case 103: 	break;
		case 104: 	break;
		case 105:    //--- 2値化
			// A step at the threshold: inputs up to thVal map to 0, those above it to 255.
			g.drawLine(x0,y0,x0+d*thVal/255,y0);
			g.drawLine(x0+d*thVal/255,y0,x0+d*thVal/255,y0-d);
			g.drawLine(x0+d*thVal/255,y0-d,x0+d,y0-d);
			break;
		case 106:  // ガンマ
			// Same slider-to-gamma mapping as henkan1_6; slider 127 gives nd 0.5 and gamma 1.
			double nd=0.05+0.9*thVal/254;
			gamma=Math.log(1-nd)/Math.log(nd);
			String gstr="γ="+gamma;
			if(gstr.length() > 7) gstr=gstr.substring(0,7);
			g.drawString(gstr,20,h-5);
			int x=x0,y=y0,vx,vy;
			// The curve y=x^gamma is drawn as 20 line segments.
			for(int k=0; k<20; k++){
				vx=x0+d*(k+1)/20;
				vy=y0-(int)Math.round(d*Math.pow((double)(k+1)/20,gamma));
				g.drawLine(x,y,vx,vy);	x=vx; y=vy;
			}
			break;
		case 107:	//明るく
			// A line from (0,0) to (thVal,255), then flat, matching henkan1_7.
			g.drawLine(x0,y0,x0+d*thVal/255,y0-d);
			g.drawLine(x0+d*thVal/255,y0-d,x0+d,y0-d);
			break;

		case 108:	//--- 暗く
			// Flat at 0 up to thVal, then rising to (255,255), matching henkan1_8.
			g.drawLine(x0,y0,x0+d*thVal/255,y0);
			g.drawLine(x0+d*thVal/255,y0,x0+d,y0-d);
			break;
			
		case 109:	//--- コントラスト変換
			// a runs from -50 to 50. Negative a flattens the line toward the middle; positive a
			// steepens it with clipping, as henkan1_9 does.
			int	a=thVal*100/255-50;
			if(a<0) 
				g.drawLine(x0,y0+d*a/100,x0+d,y0-d-d*a/100);
			else 
			{	g.drawLine(x0,y0,x0+d*a/100,y0);
				g.drawLine(x0+d*a/100,y0,x0+d-d*a/100,y0-d);
				g.drawLine(x0+d-d*a/100,y0-d,x0+d,y0-d);
				}
			break;
		}
	}
	/**
	 * DCT progress is p blocks out of mb0*nb0; for example, 1200 of 80×60 = 4800 gives 25 %. The
	 * bar and cancel box are drawn straight onto the result panel, and the 60×20 box at
	 * (w/2-30,h/2+30) is the area the panel's mouse listener treats as cancel.
	 */
	public void dispPercent(int p){ //--- 計算中の表示

		if(startFlag==0) return;

		Graphics g= p12c.getGraphics();
		if(kindHenkan/100 == 4) g.drawString("計算しています", w/3,h/2);
		
		int m1=p*100/mb0/nb0;
		g.setColor(Color.GREEN);
		g.fillRect(w/4,h/2+10,w/2*m1/100,10);
		
		g.setColor(p12c.getBackground());
		g.fillRect(w*3/4+10,h/2,w/8,20);
		// At 100 % the percentage and the cancel box are not drawn.
		if(m1==100) return;
		
		g.setColor(Color.BLACK);
		g.drawString(""+m1+"%",w*3/4+10,h/2+20);
		g.drawRect(w/4,h/2+10,w/2,10);
		g.drawRect(w/2-30,h/2+30,60,20);
		g.setColor(Color.RED);
		g.drawString("中　止",w/2-20,h/2+45);
	}
	// ---- 変換処理の振り分けmethod
	public void henkan(int mode){

	int	p[] = null, category=kindHenkan/100;	

		// With no source there is nothing to do; clearing calcFlag lets input be accepted again.
		if(img==null) { calcFlag=0; return; }
		if(mode != 4)	{//--- 準備 ---
			
			// Grab the source as default-RGB ints. The routines convert p in place, while pxb
			// keeps an untouched copy for the block viewer and the DCT thread.
			PixelGrabber pg =  //---Pixel読みとり for Dest
				new PixelGrabber(img,0,0,img.getWidth(this),img.getHeight(this),true);
			try  { pg.grabPixels(); }
			catch (InterruptedException e)
				 { }
			p=(int[])pg.getPixels();//--- source pixel array
			pgw=pg.getWidth();
			pgh=pg.getHeight();
			pxb=new int[pgw*pgh]; //--- 変換前pixel array
			System.arraycopy(p,0,pxb,0,p.length);
			// Horizontal margin that fits the source at height h-2*dy with its aspect ratio. For
			// w=400, h=300, dy=5 and a 640×480 source: (400-290*640/480)/2 = (400-386)/2 = 7.
			dx=(w-(h-2*dy)*pgw/pgh)/2; //--- dx for 拡大プリント

			// Color and edge results have the source size; geometric results have the panel size.
			if(category==1)		pxa=new int[pgw*pgh];// 色調
			else 	if(category==2)	pxa=new int[w*h];	//--- 幾何 変換後
			else 	if(category==3) {	//--- 鮮鋭化・エッジ検出
					pxa=new int[pgw*pgh];
					// Mode 0 keeps ARGB gray and builds imgM; mode 1 leaves bare gray values in p
					// for the edge routines.
					monoC(mode,p);
					if(mode == 0)	return;
				}
			else 	if(category==4) {	//--- DCT処理
				pxDCT=new long[pgw*pgh];
				pxa=new int[pgw*pgh];
				// Whole blocks per row and column; a width of 100 gives 12 blocks and leaves 4
				// columns untouched.
				mb0=pgw/M;	//--- X,Yブロック数
				nb0=pgh/N;
					if(mode == 0)	{
						// For monochrome compression, build imgM so that the source panel and the
						// block viewer show the gray image.
						if(rbc4[1].isSelected())	monoC(0,p);
								
						return;
					}
				}
			else	return;

			switch(kindHenkan) {					//--- 本処理
			case 101:	henkan1_1(p);	break;
			case 102:	henkan1_2(p);	break;
			case 103:	henkan1_3(p);	break;
			case 104:	henkan1_4(p);	break;
			case 105:	henkan1_5(p);	break;
			case 106:	henkan1_6(p);	break;
			case 107:	henkan1_7(p);	break;
			case 108:	henkan1_8(p);	break;
			case 109:	henkan1_9(p);	break;
			case 110:	henkan1_10(p);	break;
			
			case 201:	henkan2_1(p,pxa);	break;
			case 202:	henkan2_2(p,pxa);	break;
			case 203:	henkan2_3(p,pxa);	break;
			case 204:	henkan2_4(p,pxa);	break;
			case 205:	henkan2_5(p,pxa);	break;
			case 206:	henkan2_6(p,pxa);	break;
			case 207:	henkan2_7(p,pxa);	break;
			case 208:	henkan2_8(p,pxa);	break;

			case 301:	henkan3_1(p,pxa);	break;
			case 302:	henkan3_2(p,pxa);	break;
			case 303:	henkan3_3(p,pxa);	break;
			case 304:	henkan3_4(p,pxa);	break;
			case 305:	henkan3_5(p,pxa);	break;
			case 306:	henkan3_6(p,pxa);	break;

			// The worker thread calls henkan(4) itself when the compression has finished and was
			// not cancelled.
			case 401:	th=new Thread(pf);thNo=0;th.start();//---DCT圧縮は別スレッドで
					return;
			case 402:	th=new Thread(pf);thNo=0;th.start();//---DCT圧縮は別スレッドで
					return;
			case 403:	th=new Thread(pf);thNo=0;th.start();//---DCT圧縮は別スレッドで
					return;
					
			default:	return;
			}
		}
		
		
	Graphics g1= p12c.getGraphics();
	MemoryImageSource mis=null;
		
		// Color routines work in p, so their result is copied into pxa; the other categories
		// already wrote into pxa.
		if(category==1) {
			System.arraycopy(p,0,pxa,0,p.length);
			mis= new MemoryImageSource(pgw,pgh,pxa,0,pgw);
			}//色調
		else if(category==2) {
			mis= new MemoryImageSource(w,h,pxa,0,w);
			}//幾何
		else if(category==3) {
			mis= new MemoryImageSource(pgw,pgh,pxa,0,pgw);
			}//鮮鋭化
		else if(category==4) {
			mis=new  MemoryImageSource(pgw,pgh,pxa,0,pgw);
					// Clears the progress drawing before the result is painted.
					g1.setColor(p12c.getBackground());
					g1.fillRect(0,0,w,h);
			}//DCT
		// img2 is also what the right panel's paint draws and what the save button writes.
		img2=createImage(mis);
		
		if(kindHenkan>200&&kindHenkan<207){
			g1.drawImage(img2,0,0,w,h,this);
		}
		else {g1.drawImage(img2,dx,dy,w-2*dx,h-2*dy,this);}

			 // Share of coefficients kept per block, in percent. Low pass with thVal3=3 keeps
			 // 4·5/2 = 10 of 64, which shows as 16. From thVal3=8 on, the dropped triangle is
			 // counted instead: thVal3=10 drops 5·4/2 = 10, keeping 54, which shows as 84. High
			 // pass counts the same way for thVal3-1 and subtracts from 100.
			 if(category==4){	//--- 圧縮率の表示
			 	int m1;
				
				if(!chkH.isSelected()){
					m1=(int)Math.round((double)(thVal3+1)*(thVal3+2)/2*100/M/N);
					if(thVal3 >= M){
						m1=(int)Math.round((double)(M*N-(M*2-thVal3-1)*(M*2-thVal3-2)/2)*100/M/N);
					}
				}
				else {
					int m2=thVal3-1;
					m1=(int)Math.round((double)(m2+1)*(m2+2)/2*100/M/N);
					if(m2 >= M){
						m1=(int)Math.round((double)(M*N-(M*2-m2-1)*(M*2-m2-2)/2)*100/M/N);
					}
					m1=100-m1;
				}
				lab12.setText("圧縮後画像　[ 圧縮率："+m1+" / 100 ]");
				
			 }
			else lab12.setText("変換後画像");
		
		// Processing has finished and new input is accepted.
		calcFlag=0; 	
	}//--- henkan method end ------

//===== 本処理 1色調変換 ================================

	public void henkan1_1(int p[]){	//--- ネガ反転
	int r,g,b;
		for(int i=0; i<p.length; i++){	//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			p[i]=p[i]&0xff000000|(255-r)<<16|
				 (255-g)<<8|(255-b);
		}
	}

	/**
	 * Keeps red and alpha and zeroes green and blue.
	 */
	public void henkan1_2(int p[]){			//red only
		for(int i=0; i<p.length; i++) p[i]=p[i]&0xff000000|(p[i]>>16&0xff)<<16;
	}
	/**
	 * Keeps green and alpha and zeroes red and blue.
	 */
	public void henkan1_3(int p[]){		//Green Only
		for(int i=0; i<p.length; i++) p[i]=p[i]&0xff000000|(p[i]>>8&0xff)<<8;
	}

	/**
	 * Replaces each pixel with its luminance; (200,100,50) gives 59.8+58.7+5.7+0.5 = 124.7,
	 * truncated to 124.
	 */
	public void henkan1_4(int p[]){			// ﾓﾉｸﾛ
	int r,g,b;
		for(int i=0; i<p.length; i++){		//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			int m=(int)(rval*r+gval*g+bval*b+0.5);
			if(m>255) m=255;
			p[i]=p[i]&0xff000000|m<<16|m<<8|m;
		}
	}
	public void henkan1_5(int p[]){			//２値化
	int r,g,b,rv;
		for(int i=0; i<p.length; i++){		//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			int m=(int)(rval*r+gval*g+bval*b+0.5);
			if(m>255) m=255;
			// Luminance at or below the slider becomes black, above it white.
			if(m<=slTh.getValue()) rv=0;
			else		rv=255;
			// Slider 0 turns everything white, including black pixels that would pass the <= test.
			if(slTh.getValue()==0) rv=255;
			p[i]=p[i]&0xff000000|rv<<16|rv<<8|rv;
		}
	}
	public void henkan1_6(int p[]){		//----- 濃度変換ガンマ補正
	int r,g,b;
	double nd;
		// Maps slider 0..254 to nd 0.05..0.95 and sets gamma so that nd^gamma = 1-nd. Slider 127
		// gives nd 0.5 and gamma 1 (no change); slider 0 gives gamma ≈0.017 (much brighter);
		// slider 255 gives gamma ≈64 (much darker).
		nd=0.05+0.9*thVal/254;
		gamma=Math.log(1-nd)/Math.log(nd);//--- ガンマ値
		for(int i=0; i<p.length; i++){	//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			// The base lies in 0..1 and gamma is positive, so the result stays within 0..255.
			r=(int)Math.round(255.0*Math.pow(r/255.0,gamma));
			g=(int)Math.round(255.0*Math.pow(g/255.0,gamma));
			b=(int)Math.round(255.0*Math.pow(b/255.0,gamma));
			p[i]=p[i]&0xff000000|r<<16|g<<8|b;
		}
	}
	public void henkan1_7(int p[]){		//--- 明るくする
	int r,g,b,rv,gv,bv;
		// This local th hides the thread field of the same name.
		int th=slTh.getValue();
		for(int i=0; i<p.length; i++){	//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			// Slider 0 would divide by zero, so every channel becomes 255.
			if(th==0) { bv=255; gv=255; rv=255;}
			else{
				// With th=128 and r=64: 255*64/128 = 127.
				if(r>=th) rv=255;				//--- しきい値以上は255
				else  	  rv=255*r/th; 				//--- 0-thを0-255へのばす
	
				if(g>=th) gv=255;
				else  	  gv=255*g/th;
	
				if(b>=th) bv=255;
				else  	  bv=255*b/th;
			}
			p[i]=p[i]&0xff000000|rv<<16|gv<<8|bv;
		}
	}

	public void henkan1_8(int p[]){		//--- 暗くする
	int r,g,b,rv,gv,bv;
		int th=slTh.getValue();
		for(int i=0; i<p.length; i++){	//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;
			// Slider 255 would make 255-th zero, so every channel becomes 0.
			if(th==255) { rv=gv=bv=0;}
			else {
				// With th=128 and r=200: 255*72/127 = 144.
				if(r<th) rv=0;  		//--- しきい値未満は0
				else     rv=255*(r-th)/(255-th); 		//--- th-255を0-255へ

				if(g<th) gv=0;  
				else     gv=255*(g-th)/(255-th);

				if(b<th) bv=0;  
				else     bv=255*(b-th)/(255-th);
			}
			p[i]=p[i]&0xff000000|rv<<16|gv<<8|bv;
		}
	}

	public void henkan1_9(int p[]){		//---- コントラスト変換
	int r,g,b;
		// a runs from -50 (slider 0) to 50 (slider 255). Slider 128 gives a=0, whose branch uses
		// limit 0 and leaves the values unchanged.
		int	a=slTh.getValue()*100/255-50;
		for(int i=0; i<p.length; i++){	//--- 本処理
			r=p[i]>>16&0xff; g=p[i]>>8&0xff; b=p[i]&0xff;

			// Squeezes 0..255 into the range from 255a/100 to 255+255a/100 around the middle; at
			// a=-50 every channel becomes 127.
			if(a<0){	//--- コントラスト弱
					r=-255*a/100+(255+510*a/100)*r/255;
					g=-255*a/100+(255+510*a/100)*g/255;
					b=-255*a/100+(255+510*a/100)*b/255;
				}
			else if(a<50) {	//--- コントラスト強
					// Stretch: values below 255a/100 go to 0, values above 255-255a/100 go to 255,
					// and the middle spreads out. For a=24 the limits are 61 and 194, and r=128
					// gives 255*67/133 = 128.
					if(r<255*a/100)	r=0;
					else if(255-r<255*a/100)	r=255;
					else	r=255*(r-255*a/100)/(255-510*a/100);
	
					if(g<255*a/100)	g=0;
					else if(255-g<255*a/100)	g=255;
					else	g=255*(g-255*a/100)/(255-510*a/100);
	
					if(b<255*a/100)	b=0;
					else if(255-b<255*a/100)	b=255;
					else	b=255*(b-255*a/100)/(255-510*a/100);
				}
			else if(a==50) { //--- 2値化
					if(r<128) r=0; else r=255;
					if(g<128) g=0; else g=255;
					if(b<128) b=0; else b=255;
				}
			p[i]=p[i]&0xff000000|r<<16|g<<8|b;
		}
	}

	public void henkan1_10(int p[]){		//---- 半透明変換
		// The slider value becomes every pixel's alpha: 0 is fully transparent, 255 opaque.
		int t=slTh.getValue();
		for(int i=0; i<p.length; i++){	//--- 本処理
			p[i]=t<<24|p[i]&0xffffff;
		}

		// Draws the blue band that makes the translucency visible.
		dispGraph(p12c.getGraphics());
	}
	
//===== 本処理 2幾何変換  ================================

	public void henkan2_1(int p[],int pc[]){	//--- 台形

		// Trapezoid: the bottom edge spans dx..w-dx at y=h-dy, and the top edge has width ww
		// proportional to the slider, centered at 0.65w. Each output row takes one source row,
		// stretched between the row's two slanted side edges.
		final int	ww=(w-2*dx)*thVal/slTh.getMaximum(),
					kk=w*13/20;			//---x_point 0.65*x
		int wd,k;
		xp[0]=dx;
		yp[0]=h-dy;
		xp[1]=w-dx;
		yp[1]=h-dy;
		xp[2]=kk+ww/2;
		yp[2]=dy;
		xp[3]=kk-ww/2;
		yp[3]=dy;
		
		// Source row k grows from 0 to pgh-1 as y goes down; halfway down it takes row (pgh-1)/2.
		for(int y=yp[3]; y<=yp[0]; y++) {
			k=pgh-1;
			k=k*(y-yp[3])/(yp[0]-yp[3]);
			wd=xp[0]-xp[3];
			int	x0=xp[3]+wd*(y-yp[3])/(yp[0]-yp[3]);
			wd=xp[1]-xp[2];
			int	x1=xp[2]+wd*(y-yp[3])/(yp[0]-yp[3]);
			for(int x=x0; x<=x1; x++) {
				wd=0;
				// A row of zero width (top edge at slider 0) takes column 0.
				if(x0<x1) wd=(pgw-1)*(x-x0)/(x1-x0);
				int ik=k*pgw+wd;
				// Because yp[3] equals dy, each row is written one line above y; the bounds test
				// drops anything outside pc.
				int jk=(y-yp[3]+dy-1)*w+x;
				if(jk>=0&&jk<pc.length) pc[jk]=p[ik];
			}
		}//y
	}

	/**
	 * Maps the source onto the quadrilateral whose corners were clicked into xp/yp; nothing
	 * happens until all four exist.
	 */
	public void henkan2_2(int p[],int pc[]){	//--- 4辺形
	long	a0,a1,a2,a3;
	long s0,s1=0,s2=0,s3=0;
	boolean flg=false;
	
		if(np<4) return;

		// Each consecutive triple of corners must turn the same way, meaning all four calcA values
		// share the sign of s0; otherwise a message is drawn and nothing is converted.
		s0=calcA(xp[0],yp[0],xp[1],yp[1],xp[2],yp[2]);
		if(s0 != 0){
			s1=calcA(xp[1],yp[1],xp[2],yp[2],xp[3],yp[3]);
			if(s0*s1>0){
				s2=calcA(xp[2],yp[2],xp[3],yp[3],xp[0],yp[0]);
				if(s0*s2>0){
					s3=calcA(xp[3],yp[3],xp[0],yp[0],xp[1],yp[1]);
					if(s0*s3>0){
						flg=true;	//--- test convex
					}
				}
			}
		}
		if(flg==false){
			Graphics g1= p12c. getGraphics();
			g1.setColor(Color.RED);
			g1.drawString("凸４辺形でない",w/4,h/2);
			System.out.println("s0="+s0+"  s1="+s1+"  s2="+s2+"  s3="+s3);
			return;
		}
		// Swapping corners 1 and 3 reverses the winding, so every inside point gives non-positive
		// calcA against all four edges.
		if(s0>0){	//--- 回り順をそろえる (p1<->p3)
			System.out.println("exchange p1<->p3");
			int  x=xp[1],y=yp[1];
			xp[1]=xp[3]; yp[1]=yp[3];
			xp[3]=x; yp[3]=y;
		}

		// Scans the whole panel and keeps only points on the inner side of every edge.
		for(int y=0;y<h;y++) for(int x=0;x<w;x++) { //---源画像を 4角形に変換
			a0=calcA(xp[0],yp[0],xp[1],yp[1],x,y);
			if(a0>0) continue;
			a1=calcA(xp[1],yp[1],xp[2],yp[2],x,y);
			if(a1>0) continue;
			a2=calcA(xp[2],yp[2],xp[3],yp[3],x,y);
			if(a2>0) continue;
			a3=calcA(xp[3],yp[3],xp[0],yp[0],x,y);
			if(a3>0) continue;

			//--- ここまで来たら 4辺形の内側
			int	k=(int)((pgw-1)*a3/(a3+a1)),	//--- 対向する辺からの比
				j=(int)((pgh-1)*a2/(a2+a0));

			// Column k comes from the point's area ratio against edge 3-0 and the opposite edge
			// 1-2; row j uses edges 2-3 and 0-1. Edge 3-0 maps to column 0, and a point with a3:a1
			// = 1:2 takes column (pgw-1)/3.
			pc[y*w+x]=p[j*pgw+k];
		}
	}

	public void henkan2_3(int p[],int pc[]){	//--- 魚眼画像

		// r2 is recomputed per pixel below; r1 is half the shorter side of the framed area.
		double	r2=Math.sqrt((w-2*dx)*(w-2*dx)+(h-2*dy)*(h-2*dy))/2,
				r1=(h-2*dy)/2,
				ri=Math.PI/4.0,thi;

		if(w-2*dx<h-2*dy) r1=(w-2*dx)/2; 
					//--- 短い方の/2
		double	s=pgh/2;
		// Source radius scale: slider 0 gives r1*pgw/(w-2dx), the maximum gives 0. thi is the
		// angle whose tangent times rs equals pgh/2.
		double	rs=r1*pgw/(w-2*dx)*(1.0-(double)thVal/slTh.getMaximum());	//--- 魚眼係数で調整した半径
		
		thi=Math.atan(s/rs);

		//--- 変換元画像 <-- フレーム画像
		for(int y=dy; y<h-dy; y++) for(int x=dx; x<w-dx; x++){//--- フレーム画像センタ原点

			// Coordinates are taken relative to the panel center; s becomes the viewing angle
			// atan(r2/r1).
			int	x0=x-w/2, y0=y-h/2,i,j;
			r2=Math.sqrt(x0*x0+y0*y0);
			s=Math.atan(r2/r1);
			
			// The center maps straight to the source center, avoiding a division by r2=0.
			if(r2==0) pc[y*w+x]=p[pgh/2*pgw+pgw/2];
			else 
			{	s=s*thi/ri;
				// The angle is rescaled so that r2=r1 (angle π/4) maps to thi, i.e. to source
				// radius pgh/2. Angles reaching π/2 have no finite tangent, and those pixels are
				// left empty.
				if(!(s>=Math.PI/2)){
					double	rr=rs*Math.tan(s); //--- 変換元での半径
					i=(int)(pgw/2+x0*rr/r2+0.5); //--- 変換元画像の座標
					j=(int)(pgh/2+y0*rr/r2+0.5);
					// Points landing outside the source stay transparent.
					if( i>=0 && i<pgw && j>=0 && j<pgh){
						pc[y*w+x]=p[j*pgw+i];
					}
				}
			}
		}//for y,x
	} //--- henkan2_3

	public void henkan2_4(int p[],int pc[]){	//--- 円形画像 (傾斜角)
		int d,ix,jy;
		double	r0;
// Radius of the disc on screen: half the shorter panel side minus 5.
int second_r=w/2-5;
if(w>h) second_r=h/2-5;	//--- 短い方の半径
		// Tilt of 0..90 degrees from the slider, first computed in integers: slider 128 of 255
		// gives 11520/255 = 45 degrees and cosa ≈0.707. The disc is squashed vertically by cosa.
		cosa=Math.cos(90*thVal/slTh.getMaximum()*Math.PI/180.0);
		
		//--- 変換元画像 <-- 変換後パネル画像
		for(int y=0;y<h; y++) for(int x=0;x<w; x++)	{
			d=(x-w/2)*(x-w/2)+(y-h/2)*(y-h/2);
			// Skips points outside the circle of radius second_r.
			if(d>second_r*second_r) continue;
			d=(int)(Math.sqrt(second_r*second_r-(x-w/2)*(x-w/2))
									*cosa);
			// Skips points outside the ellipse made by squashing that circle to height cosa.
			if(Math.abs(y-h/2)>d) continue;	

			//--- 傾けた円の内部の点のみ
			d=(int)(Math.sqrt((x-w/2)*(x-w/2)+(y-h/2)/cosa*(y-h/2)/cosa)+0.5);
			// d is the distance after undoing the squash; the exact center maps to the source
			// center.
			if(d==0) {
				pc[y*w+x]=p[pgh/2*pgw+pgw/2];
				continue;
				}

			//--- 第1半径の計算
			if(Math.abs(x-w/2.0)<=Math.abs(y-h/2.0)/cosa*pgw/pgh)
				r0=(int)(pgh/2*d/Math.abs(y-h/2.0)*cosa+0.5);
			else r0=(int)(pgw/2*d/Math.abs(x-w/2.0)+0.5);
			//--- 変換元画像座標
			ix=(int)(pgw/2+(x-w/2)    *r0/second_r+0.5);	
			// r0 is the length of the ray from the source center to the rectangle's edge in this
			// direction; the branch above picks whether the ray hits top/bottom or a side. The
			// point is placed at fraction d/second_r along that ray, so the disc rim lands on the
			// rectangle border.
			jy=(int)(pgh/2+(y-h/2)/cosa*r0/second_r+0.5);	
			if(ix>=0 && ix<pgw && jy>=0 && jy<pgh)
				pc[y*w+x]=p[jy*pgw+ix];
		}
	}

	/**
	 * Pastes the source onto three faces of a cube of edge d=h/2 seen obliquely from above. Each
	 * face's four 3D corners (x, y, depth in ix) are rotated and projected by rotP into the shared
	 * xp/yp, then filled with the same inside test and area-ratio mapping as the quadrilateral
	 * conversion.
	 */
	public void henkan2_5(int p[],int pcx[]){	//--- 立方体
	long s0,s1,s2,s3;
	int ix[]=new int[4],d=h/2;
	// Rotation about the vertical axis, from 0 down to -90 degrees.
	int nt=-90*thVal/slTh.getMaximum(); // 回転角

		// Face lying in the plane y=0.
		xp[0]=0    ;yp[0]=0;	ix[0]=0;
		xp[1]=d    ;yp[1]=0;	ix[1]=0;
		xp[2]=d    ;yp[2]=0;	ix[2]=d;
		xp[3]=0    ;yp[3]=0;	ix[3]=d;
		rotP(xp,yp,ix,nt);
		for(int y=0;y<h;y++) for(int x=0;x<w;x++) { //---源画像を 4角形に変換
			s0=calcA(xp[0],yp[0],xp[1],yp[1],x,y);
			if(s0>0) continue;
			s1=calcA(xp[1],yp[1],xp[2],yp[2],x,y);
			if(s1>0) continue;
			s2=calcA(xp[2],yp[2],xp[3],yp[3],x,y);
			if(s2>0) continue;
			s3=calcA(xp[3],yp[3],xp[0],yp[0],x,y);
			if(s3>0) continue;
			// A zero sum would divide by zero, so the rest of this row is skipped.
			if(s3+s1==0||s2+s0==0) break; // error
			
           int	k=(int)((pgw-1)*s3/(s3+s1));
			int	j=(int)((pgh-1)*s2/(s2+s0));            
			pcx[y*w+x]=p[j*pgw+k];
		}
		// Face lying in the plane x=d.
		xp[0]=d    ;yp[0]=0;	ix[0]=0;
		xp[1]=d    ;yp[1]=d;	ix[1]=0;
		xp[2]=d    ;yp[2]=d;	ix[2]=d;
		xp[3]=d    ;yp[3]=0;	ix[3]=d;
		rotP(xp,yp,ix,nt);
		for(int y=0;y<h;y++) for(int x=0;x<w;x++) { //---源画像を 4角形に変換
			s0=calcA(xp[0],yp[0],xp[1],yp[1],x,y);
			if(s0>0) continue;
			s1=calcA(xp[1],yp[1],xp[2],yp[2],x,y);
			if(s1>0) continue;
			s2=calcA(xp[2],yp[2],xp[3],yp[3],x,y);
			if(s2>0) continue;
			s3=calcA(xp[3],yp[3],xp[0],yp[0],x,y);
			if(s3>0) continue;
			if(s3+s1==0||s2+s0==0) break; // error
			
           int	k=(int)((pgw-1)*s3/(s3+s1));
			int	j=(int)((pgh-1)*s2/(s2+s0));            
			pcx[y*w+x]=p[j*pgw+k];
		}
		// Face lying at depth d.
		xp[0]=0    ;yp[0]=0;	ix[0]=d;
		xp[1]=d    ;yp[1]=0;	ix[1]=d;
		xp[2]=d    ;yp[2]=d;	ix[2]=d;
		xp[3]=0    ;yp[3]=d;	ix[3]=d;
		rotP(xp,yp,ix,nt);
		for(int y=0;y<h;y++) for(int x=0;x<w;x++) { //---源画像を 4角形に変換
			s0=calcA(xp[0],yp[0],xp[1],yp[1],x,y);
			if(s0>0) continue;
			s1=calcA(xp[1],yp[1],xp[2],yp[2],x,y);
			if(s1>0) continue;
			s2=calcA(xp[2],yp[2],xp[3],yp[3],x,y);
			if(s2>0) continue;
			s3=calcA(xp[3],yp[3],xp[0],yp[0],x,y);
			if(s3>0) continue;
			
           int	k=(int)((pgw-1)*s3/(s3+s1));
			int	j=(int)((pgh-1)*s2/(s2+s0));            
			pcx[y*w+x]=p[j*pgw+k];
		}
	}

	public void henkan2_6(int p[],int pc[]){    //--- 円筒側面
		double angl;
		// Height of the cylinder's top ellipse, 0 to h/2 with the slider; the right panel's paint
		// draws that ellipse in the same place.
		hoval=(h/2)*thVal/slTh.getMaximum();
		// Tilt: sina is the ellipse height divided by w/3, capped at 1 (90 degrees); cosa then
		// shrinks the side height.
		sina=Math.min(1.0,hoval/(w/3.0));	//--- 傾斜は90度まで
		cosa=Math.sqrt(1-sina*sina); 
		int y0,ys,x1,x2;

			// The cylinder spans the middle third of the panel. d runs from 1 at its left edge to
			// -1 at its right, and angl = acos(d) runs 0..π, picking source column (pgw-1)*angl/π,
			// so the visible half shows the whole width. At x=w/2, d is 0 and the middle column is
			// used.
			for(int x=w/3; x<=w*2/3; x++){	//--- 源 --> 変換後
				double	d=(w/2.0-x)/(w/6.0);
				if(d>1.0) d=1.0;
				angl=Math.acos(d);
				x1=(int)((pgw-1)*angl/Math.PI); //--- 変換元
				// The top of each column follows the lower half of the top ellipse.
				y0=(int)(dy-1+h/8+hoval/2*Math.sin(angl)); //--- 変換後
				ys=Math.max(1,(int)((h*3/4-2*dy)*cosa));

				for(int y=y0; y<=y0+ys && y<h; y++){
					// The source row is scaled over the column height ys.
					x2=(pgh-1)*(y-y0)/ys;
					if(x1<0||x1>=pgw||x2<0||x2>=pgh) continue;
					pc[y*w+x]=p[x2*pgw+x1];
				}
			}
	}

	public void henkan2_7(int p[],int pc[]){	//--- ねじれ

		// Snapshot of the unmoved source; pixels are read from p1 while p is rewritten.
		int p1[]=new int[pgw*pgh];		//--- 移動元を記憶
		for(int i=0; i<pgw*pgh;i++)	p1[i] = p[i];
		// Maximum step count: a slider-set fraction of about the perimeter in pixels.
		int total=(pgw*2+pgh*2-2)*thVal/slTh.getMaximum(); 	//--- 外周移動量

		for(int j=0; j<pgh; j++){	int y=j-pgh/2;
			int y1=Math.abs(y);
			for(int i=0; i<pgw; i++){int x=i-pgw/2;
				int x1=Math.abs(x);
				int k=0;
				// The step count grows with the square of the offset along the dominant axis, from
				// 0 at the center to total at the border. For a point on the horizontal axis with
				// pgw=200, total=100 and x=50: 100*2500*4/40000 = 25.
				if(y1<x1*pgh/pgw){	//--- 左右の場合
							k=total*x1*x1*4/pgw/pgw;
				}								//--- k:移動回数
				else {	//--- 上下の場合
							k=total*y1*y1*4/pgh/pgh;
				}
				warp7(p,p1,x,y,k);
			}
		}
		
		int x,y;
		// Nearest-neighbour resize of the twisted source to the whole panel.
		for(int j=0; j<h; j++) {y=(pgh-1)*j/h;
			for(int i=0; i<w; i++) {x=(pgw-1)*i/w;
				pc[j*w+i]=p[y*pgw+x];
			}
		}
	}

	/**
	 * Walks k steps around the rectangle-shaped ring through (x,y); the side is chosen by
	 * comparing |y| with |x|·pgh/pgw. On screen the walk goes down the right side, left along the
	 * bottom, up the left and right along the top. The snapshot pixel found there is copied into p
	 * at (x,y).
	 */
	public void warp7(int p[],int p1[],int x, int y, int k){
	int x0=x, y0=y;
		for(int i=0; i<k; i++) { //--- 外周に沿って移動する
			if(x0>0 && Math.abs(y0)<=x0*pgh/pgw) 	y0++;
			else if(x0<0 && Math.abs(y0)<=-x0*pgh/pgw) y0--;
			else if(y0>0 && y0>Math.abs(x0)*pgh/pgw) x0--;
			else if(y0<0 && -y0>Math.abs(x0)*pgh/pgw) x0++;
			else System.out.println("warp i="+i);
		}
		// Only points strictly inside the half-size bounds are read and written.
		if(Math.abs(x)<pgw/2 && Math.abs(y)<pgh/2 && Math.abs(x0)<pgw/2 && Math.abs(y0)<pgh/2)
			p[(pgh/2+y)*pgw+(pgw/2+x)]=p1[(pgh/2+y0)*pgw+(pgw/2+x0)];
	}
	
	public void henkan2_8(int p[],int pc[]){	//--- トリム & ワープ
	
		int p2[]=new int[pgw*pgh];		//--- 移動元を記憶
		for(int i=0; i<pgw*pgh;i++)	p2[i] = p[i];
		// Twist at the rim, 0..360 degrees.
		int angle= 360*thVal/slTh.getMaximum();

		int k,y1,x1,y,x;//--- 回転
		for(int j=0; j<pgh; j++){	y1=j-pgh/2;
			for(int i=0; i<pgw; i++){x1=i-pgw/2;
				// Radius with y scaled by pgw/pgh, so the inscribed ellipse becomes a circle of
				// radius pgw/2. The rotation is angle*4*radius²/pgw²; angle 180, pgw 200 and
				// radius 50 give 45 degrees.
				k=(int)Math.sqrt(x1*x1*1.0+y1*pgw/pgh*(y1*pgw/pgh));
				k=angle*k*k*4/pgw/pgw;
				warp8(p,p2,x1,y1,k);
			}
		}
		
		// Pixels outside the inscribed ellipse become 0, which is transparent.
		for(int j=0; j<pgh; j++){	y1=j-pgh/2;//--- 外周カット
			for(int i=0; i<pgw; i++){x1=i-pgw/2;
				if(y1*y1>(pgw/2*(pgw/2)-x1*x1)*pgh/pgw*pgh/pgw)
					p[j*pgw+i]=0;
			}
		}
		// Stretches the result to the full panel.
		for(int j=0; j<h; j++) {y=(pgh-1)*j/h;//--- 長方形に
			for(int i=0; i<w; i++) {x=(pgw-1)*i/w;
				pc[j*w+i]=p[y*pgw+x];
			}
		}
	}//--- end henkan2_8
	
	/**
	 * Rotates (x,y) by k degrees and scales the rotated y by pgh/pgw. If both points lie inside
	 * the image, the snapshot pixel at the rotated point is copied to (x,y).
	 */
	public void warp8(int p[],int p1[],int x, int y, int k){
	int x0,y0;

		double	ra=k*Math.PI/180.0;
		x0=(int)Math.round(x*Math.cos(ra)-y*Math.sin(ra));
		y0=(int)Math.round(x*Math.sin(ra)+y*Math.cos(ra))*pgh/pgw;
		
		if(Math.abs(x)<pgw/2 && Math.abs(y)<pgh/2 && Math.abs(x0)<pgw/2 && Math.abs(y0)<pgh/2)
			p[(pgh/2+y)*pgw+(pgw/2+x)]=p1[(pgh/2+y0)*pgw+(pgw/2+x0)];
	}

//===== 本処理 3鮮鋭化・エッジ検出

	public void henkan3_1(int p[],int pc[]){	//--- ラプラシアン鮮鋭化
	// p already holds gray values from monoC(1, p), and the masking keeps them in 0..255.
	int x=1,y=1,ib,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
																/*--- Laplacian: c-(u+l+r+d-4*c) */	
		for(y=1; y<pgh-1; y++) for(x=1; x<pgw-1; x++) {
			// The result is 5c minus the four neighbours: a flat area keeps its value, while a
			// pixel of 120 among 100s becomes 200. Border rows and columns of pc stay 0, i.e.
			// transparent.
			i=y*pgw+x;
			ib=p[i]-
				(p[i-pgw]+p[i-1]-4*p[i]+p[i+1]+p[i+pgw]);
			if(ib<0) ib=0;
			if(ib>255) ib=255;
			pc[i]=oc|ib<<16|ib<<8|ib;
		}
	}

	public void henkan3_2(int p[],int pc[]){	//--- 差分によるエッジ
	int x=1,y=1,ib,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
														/* 255-sqrt(横差分^2+縦差分^2) */
		for(y=1; y<pgh; y++) for(x=1; x<pgw; x++) {
			// Backward differences to the left and upper neighbour, subtracted from 255 so edges
			// go dark: 100 with 60 to its left and 70 above gives 255-50 = 205. The first row and
			// column stay 0.
			i=y*pgw+x;	//--- 画素の一次元座標
			ib=255-(int)Math.sqrt(((p[i]-p[i-1])*(p[i]-p[i-1]))
									+((p[i]-p[i-pgw])*(p[i]-p[i-pgw]))*1.0);
			if(ib<0) ib=0;
			if(ib>255) ib=255;
			pc[i]=oc|ib<<16|ib<<8|ib;
		}
	}

	public void henkan3_3(int p[],int pc[]){	//--- Robertsによるエッジ
	int x=1,y=1,ib,aa,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
														/* Robertsの差分 =255-sqrt([p(i,j)-p(i-1,j-1)]^2
																			+[p(i-1,j)-p(i,j-1)]^2) */
		for(y=1; y<pgh; y++) for(x=1; x<pgw; x++) {
			// Diagonal differences across the 2×2 square that ends at this pixel.
			aa=y*pgw+x;	//--- 画素の一次元座標
			ib=255-(int)Math.sqrt((p[aa]-p[aa-pgw-1])*(p[aa]-p[aa-pgw-1])
						+(p[aa-1]-p[aa-pgw])*(p[aa-1]-p[aa-pgw])*1.0);
			if(ib<0) ib=0;
			if(ib>255) ib=255;
			pc[aa]=oc|ib<<16|ib<<8|ib;
		}
	}
	public void henkan3_4(int p[],int pc[]){	//--- Prewittによるエッジ
	int x=1,y=1,ib,ix,iy,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
		for(y=1; y<pgh-1; y++)
			for(x=1; x<pgw-1; x++) {
				i=y*pgw+x;	//--- 画素の一次元座標
				// 3×3 horizontal and vertical gradients with equal row weights, each divided by 3
				// before the magnitude is subtracted from 255.
				ix=(p[i-pgw+1]-p[i-pgw-1]+(p[i+1]-p[i-1])
								+(p[i+pgw+1]-p[i+pgw-1]));
				iy=(p[i+pgw-1]-p[i-pgw-1]+(p[i+pgw]-p[i-pgw])
								+(p[i+pgw+1]-p[i-pgw+1]));
				ib=255-(int)Math.sqrt(ix/3.0*(ix/3.0)+iy/3.0*(iy/3.0));
				if(ib<0) ib=0;
				if(ib>255) ib=255;
				pc[i]=oc|ib<<16|ib<<8|ib;
			}
	}

	public void henkan3_5(int p[],int pc[]){	//--- Sobelによるエッジ
	int x=1,y=1,ib,ix,iy,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
		for(y=1; y<pgh-1; y++)
			for(x=1; x<pgw-1; x++) {
				i=y*pgw+x;	//--- 画素の一次元座標
				// Same as the previous gradient, but the middle row/column weighs 2 and the
				// divisor is 4.
				ix=(p[i-pgw+1]-p[i-pgw-1]+2*(p[i+1]-p[i-1])
								+(p[i+pgw+1]-p[i+pgw-1]));
				iy=(p[i+pgw-1]-p[i-pgw-1]+2*(p[i+pgw]-p[i-pgw])
								+(p[i+pgw+1]-p[i-pgw+1]));
				ib=255-(int)Math.sqrt(ix/4.0*(ix/4.0)+iy/4.0*(iy/4.0));
				if(ib<0) ib=0;
				if(ib>255) ib=255;
				pc[i]=oc|ib<<16|ib<<8|ib;
			}
	}

	public void henkan3_6(int p[],int pc[]){	//--- エンボス
	int x=1,y=1,ib,i,oc=0xff000000;
		for(i=0; i<p.length; i++) p[i]=p[i]&0xff; 					//--- 濃度
														/* p(i,j)-p(i-1,j-1)+しきい値 */
		for(y=1; y<pgh; y++) for(x=1; x<pgw; x++) {
			i=y*pgw+x;	//--- 画素の一次元座標
			// Diagonal difference plus the slider value, so flat areas take the slider's gray and
			// edges go lighter or darker.
			ib=p[i]-p[i-pgw-1]+thVal;
			if(ib<0) ib=0;
			if(ib>255) ib=255;
			pc[i]=oc|ib<<16|ib<<8|ib;
		}
	}

//===== 本処理 4 DCT処理

	public void henkan4_1(int p[],int pc[]){	//--- RGB画像のまま圧縮
	// Compresses R, G and B separately, block by block, on the worker thread. Each 8×8 channel
	// block is transformed, its coefficients are packed into pxDCT, cut by cutDCT, inverted and
	// merged into pc.
	int x,y,i,wbuf[]=new int[M*N],fbuf[]=new int[M*N],dx0,dy0,m;
		
		m=0;
		// Here dx0,dy0 are block origins, not margins.
		for(dx0=0; dx0<(pgw/M)*M;dx0+=M){
			for(dy0=0; dy0<(pgh/N)*N; dy0+=N){
				for(int l=16; l>=0; l-=8){//--- R,G,Bの順
					// Copies one channel (shift 16 red, 8 green, 0 blue) of the block into the
					// row-major scratch buffer.
					for(x=0; x<M; x++) for(y=0; y<N; y++) wbuf[y*N+x]=p[(dy0+y)*pgw+dx0+x]>>l&0xff;
					DCT(wbuf,fbuf,0,0,M,N);

					for(x=0; x<M; x++) for(y=0; y<N; y++) {	//--- 係数をpxDCTに保存
						// Shifts the earlier channels up and adds this coefficient with the +32768
						// offset. After three passes red is in bits 32-47, green in 16-31 and blue
						// in 0-15.
						pxDCT[(dy0+y)*pgw+dx0+x]<<=16;	pxDCT[(dy0+y)*pgw+dx0+x]|=fbuf[y*N+x]+32768;
					}
					
					cutDCT(fbuf,0,0,M,N);
					// Back to pixels: IDCT fills wbuf from fbuf.
					IDCT(wbuf,fbuf,0,0,M,N);

					for(x=0; x<M; x++) for(y=0; y<N; y++) {
						i=wbuf[y*N+x]<<l;
						// The red pass starts the pixel with full alpha; later passes OR their
						// channel in.
						if(l==16) pc[(dy0+y)*pgw+dx0+x]=0xff000000|i;
						else pc[(dy0+y)*pgw+dx0+x]|=i;
					}
				}//l(×3)
		 			m++;
					dispPercent(m); //--- 計算中の表示
					try { th.sleep(0); }catch (InterruptedException e){}
					// After each block, a positive np from the cancel click ends the loop early.
					if(np>0) return;	//--- 中止
			}
		}//dx0, dy0
		
}//--- end henkan4_1

	public void henkan4_2(int p[],int pc[]){	//--- モノクロ化して圧縮
	int x,y,i,m;
int bb;

		m=0;
		// p is replaced by gray values, and pxb is rebuilt as opaque gray so the block viewers
		// show the image actually being compressed.
		monoC(1,p);
		for(i=0; i<p.length; i++) pxb[i]=(255<<24)|p[i]|p[i]<<8|p[i]<<16;
		for(int dx0=0; dx0<(pgw/M)*M;dx0+=M){
			for(int dy0=0; dy0<(pgh/N)*N; dy0+=N){
			// Transforms directly inside the full-size arrays; pc first holds the coefficients,
			// then receives the pixels.
			DCT(p,pc,dx0,dy0,pgw,pgh);

			for(x=0; x<M; x++) for(y=0; y<N; y++) {	//--- 係数をpxDCTに保存
				// The single coefficient goes into bits 32-47, where the viewer reads component 0.
				pxDCT[(dy0+y)*pgw+dx0+x]=pc[(dy0+y)*pgw+dx0+x]+32768;
				pxDCT[(dy0+y)*pgw+dx0+x]<<=32;
			}

			cutDCT(pc,dx0,dy0,pgw,pgh);
			// The reconstructed gray values go back into p.
			IDCT(p,pc,dx0,dy0,pgw,pgh);

			for(x=0; x<M; x++) for(y=0; y<N; y++) {
				bb=p[(dy0+y)*pgw+dx0+x];
				// Replicates the gray value into R, G and B.
				i=bb|bb<<8|bb<<16;
				pc[(dy0+y)*pgw+dx0+x]=(255<<24)|i;
			}

		 			m++;
					dispPercent(m); //--- 計算中の表示
					try { th.sleep(0); }catch (InterruptedException e){}
					if(np>0) return;	//--- 中止
			} //dy
		} //dx
}//end henkan4_2()

	public void henkan4_3(int p[],int pc[]){	//--- YIQ画像　圧縮
	int x,y,i,wbuf[]=new int[M*N],fbuf[]=new int[M*N],dx0,dy0;
		
		int m=0;
		RGBtoYIQ(p);
		
		for(dx0=0;dx0<(pgw/M)*M;dx0+=M){
			for(dy0=0;dy0<(pgh/N)*N;dy0+=N){
				for(int l=2;l>=0;l-=1){//--- Y,I,Qの順 (各10bit)
					for(x=0;x<M;x++) for(y=0;y<N;y++) 
						wbuf[y*N+x]=p[(dy0+y)*pgw+dx0+x]>>(l*10)&0x3ff;
					DCT(wbuf,fbuf,0,0,M,N);
					for(x=0;x<M;x++) for(y=0;y<N;y++) {	//--- 係数をpxDCTに保存
						pxDCT[(dy0+y)*pgw+dx0+x]<<=16;	
						pxDCT[(dy0+y)*pgw+dx0+x]|=fbuf[y*N+x]+32768;
					}
					
					cutDCT(fbuf,0,0,M,N);
					IDCT(wbuf,fbuf,0,0,M,N);

					for(x=0;x<M;x++) for(y=0;y<N;y++) {
						i=Math.min(Math.max(wbuf[y*N+x],0),0x3ff)<<(l*10);	//--- 10bitの範囲に
						if(l==2) pc[(dy0+y)*pgw+dx0+x]=i;
						else pc[(dy0+y)*pgw+dx0+x]|=i;
					}
				}//l(×3)

					m++;
					dispPercent(m); //--- 計算中の表示
					try {th.sleep(0);}catch(InterruptedException e){}
					if(np>0)  return;	//--- 中止

			}//dy0
		}//dx0
		// Block strips skipped at the right and bottom remain 0, and YIQtoRGB leaves such words
		// unchanged.
		YIQtoRGB(pc);
	}//end henkan4_3

//============ 画像ファイルI/O ==========

	public void imageIN() { //--- 画像の入力
	
		System.out.println("+++ imageIN +++");
		// Stays 0 unless an image is loaded, in which case the caller keeps its previous state.
		nElem=0;
		int result;
		
		JFileChooser fc=new JFileChooser(curDir);//ダイアログ生成
	 	
	 	result = fc.showOpenDialog(this);
 		File fle=fc.getSelectedFile();//ファイルを得る
		if(result==JFileChooser.APPROVE_OPTION && fle!=null) {//選択決定
			// The next file dialog opens in the chosen file's folder.
			curDir=fle.getParent();
			try{
				img=null;
				Image tmp=ImageIO.read(fle);
				// ImageIO.read returns null for formats it cannot read; that case is turned into
				// an IOException so the same handler reports it.
				if(tmp==null) throw new IOException(fle.getName()+": 読めない画像形式");

				pgwo=tmp.getWidth(this); 		//--- 取り込み画像のサイズ
				pgho=tmp.getHeight(this);
				System.out.println(fle.getName()+": pgwo="+pgwo+"  pgho="+pgho);
				// Images taller than maxh are scaled to maxh rows, with the width following the
				// aspect ratio (-1). The original size stays in pgwo/pgho for the label.
				if(pgho<=maxh) img=tmp;
				else img=tmp.getScaledInstance(-1,maxh,0);
				tmp=null;
				nElem=1;
			} catch(IOException ex){ex.printStackTrace();}
		} else {  return;}
	}

	/**
	 * With sw 1, the current result is redrawn at its natural size: panel size for codes 201-206,
	 * the framed area for 207-208, the source size otherwise. Any other sw saves img01 as it is.
	 */
	public void imageOUT(Image img01,int sw) { //--- 画像のFile出力 sw=1:変換後画像
		if(img01==null) return;
		Image img0=null;
		
		if(sw == 1) { // "変換後画像Save"ボタンによる出力
			int ww,hh;
			if(kindHenkan>=201 && kindHenkan<=206){ ww=w; hh=h; }// 幾何変換
			else if(kindHenkan>=207 && kindHenkan<=208) { ww=w-2*dx; hh=h-2*dy; }
			else { ww=pgw; hh=pgh; }
			// Off-screen image created by the panel, so that drawImage can scale img2 into it.
			img0=p12c.createImage(ww,hh);
			img0.getGraphics().drawImage(img2,0,0,ww,hh,this); }
		else img0=img01; 
					
		int result;
		JFileChooser fc=new JFileChooser(curDir); //ダイアログ生成
	 	result = fc.showSaveDialog(this);
 		File fle=fc.getSelectedFile();			//ファイルを得る
		if(result==JFileChooser.APPROVE_OPTION &&  fle!=null) {	//選択決定
			curDir=fle.getParent();
			try{
				// Written as JPEG to the chosen file.
				ImageIO.write((BufferedImage)img0,"JPEG",fle);
			} catch(IOException ex){ ex.printStackTrace(); }
		}
	}

//===== 白黒基本変換  ========================

	public void	monoC(int mode, int px[]){	//--- mode 0:ARGBのまま, 他:濃度値のみ
	// Converts px in place to luminance with the shared weights. Mode 0 keeps alpha, writes the
	// gray into R, G and B and builds imgM, which needs pgw/pgh to describe px; any other mode
	// leaves bare 0..255 values.
	int r,g,b;
		for(int i=0; i<px.length; i++){	//--- 本処理
			r=px[i]>>16&0xff; g=px[i]>>8&0xff; b=px[i]&0xff;
			int j=(int)(rval*r+gval*g+bval*b+0.5);
			if(j>255) j=255;
			if(mode==0) px[i]=px[i]&0xff000000|j<<16|j<<8|j;
			else	   px[i]=j;
		}
		if(mode != 0)	return;
		imgM=createImage(new MemoryImageSource(pgw,pgh,px,0,pgw));
	}

//===== YIQ変換 ( kindHenkan=403) ===========

	public void RGBtoYIQ(int p[]) {
		int r,g,b;

		for(int y=0; y<p.length; y++){
			r=p[y]>>16&0xff;  g=p[y]>>8&0xff;  b=p[y]&0xff;

			int Y=(int)Math.round(r*rval  +  g*gval  +  b*bval),
				I=(int)Math.round(r*0.596 - g*0.274 - b*0.322)+256,	//--- offset:+256
			Q=(int)Math.round(r*0.211 - g*0.523 + b*0.312)+256;	//--- offset:+256

			if(Y>255) Y=255;
			p[y]=Y<<20|I<<10|Q;
		}
	}

	public void YIQtoRGB(int p[]) {
		// Removes the 256 offsets and applies the inverse matrix. It clamps to 0..255 only when
		// the clamp check box is on, and sets alpha to opaque.
		int r,g,b;

		for(int y=0; y<p.length; y++){
			int	Y=p[y]>>20&0x3ff,	I=(p[y]>>10&0x3ff)-256,	Q=(p[y]&0x3ff)-256;//--- offset:-256 補正

			// A word of 0 (from an untouched block strip) gives I = Q = -256 and is kept as is,
			// i.e. transparent.
			if(I==-256&&Q==-256) continue; //--- 未処理の画素はそのまま
			r=(int)(1.0*Y+0.956*I+0.621*Q+0.5);
			g=(int)(1.0*Y-0.272*I-0.647*Q+0.5);
			b=(int)(1.0*Y-1.105*I+1.702*Q+0.5);
			if(chkP.isSelected()){
				if(r<0) r=0;else if(r>255) r=255;
				if(g<0) g=0;else if(g>255) g=255;
				if(b<0) b=0;else if(b>255) b=255;
			}
			p[y]=0xff000000|r<<16|g<<8|b;
		}
	}

//-----------------------------------------
	public void paint(Graphics g){
		super.paint(g);
	}

	/**
	 * Rotates four 3D points (wx, wy, depth ww) by angle degrees about the vertical axis and
	 * projects them orthographically for a view from elevation atan(1/√2) ≈35.3°. The origin is
	 * then shifted to (w/3, 2h/3) with y pointing up, and the results overwrite wx and wy.
	 */
	public void rotP(int wx[], int wy[], int ww[], int angle) { //--- 点の回転と斜め上からの投影
	int	wx0[]=new int[4],wy0[]=new int[4];
		
		double	an=Math.PI*angle/180, ux,uy,uz,vx,vy,vz;
		double	tm=Math.atan2(1,Math.sqrt(2)),
				ct=Math.cos(tm),st=Math.sin(tm),
				ca=ct*Math.cos(an),sa=ct*Math.sin(an);

		// u is the horizontal unit vector perpendicular to the view direction (ca, sa, st), and v
		// = view × u is the screen's up vector. Screen coordinates are the dot products with u and
		// v.
		ux=-sa/Math.sqrt(ca*ca+sa*sa); 
		uy= ca/Math.sqrt(ca*ca+sa*sa); 
		uz=0;
		vx= sa*uz-st*uy;
		vy= st*ux-ca*uz; 
		vz= ca*uy-sa*ux;
		for(int i=0; i<4; i++){
			wx0[i]=(int)(ux*wx[i]+uy*wy[i]+uz*ww[i]);		
			wy0[i]=(int)(vx*wx[i]+vy*wy[i]+vz*ww[i]);
		}

		for(int i=0; i<4; i++){
			wx[i]=wx0[i]+w/3; 
			wy[i]=h*2/3-wy0[i];
		}
	}

//============ スレッド処理 ==========

	public void run(){
		// The job depends on thNo: 1 watches the text field forever. Otherwise, before any
		// conversion it repaints once after 100 ms, and after one it runs the selected DCT
		// compression on a copy of pxb.
		if(thNo==1) { run1(); return; }	//--- 文字列入力の監視
		if(kindHenkan==0){
			try { Thread.sleep(100); } catch(InterruptedException e){}
			repaint();
		}
		else {	//--- DCT圧縮
			int p[]=new int[pgw*pgh];
			System.arraycopy(pxb,0,p,0,pxb.length);
			// Selectors stay disabled while the thread works, so no other conversion can be picked
			// until it finishes.
			setEnable(false);
			switch(kindHenkan){
			case 401:	henkan4_1(p,pxa);	break;
			case 402:	henkan4_2(p,pxa);	break;
			case 403:	henkan4_3(p,pxa);	break;
			}
			// np>0 means the run was cancelled: the partial result is not turned into img2 and the
			// panel just repaints.
			if(np==0) henkan(4);
			else p12c.repaint();	//--- 中止された
			setEnable(true);
		}
	}

	/**
	 * Polls the text field every 100 ms. When the text differs from moji, it stores the new text,
	 * drops the reuse flag and the old result, and repaints so paint1 renders the new text.
	 */
	public void run1(){	//--- 入力文字列が変わったら再描画
		while(true){
			try { Thread.sleep(100); } catch(InterruptedException e){}
			String s=tfM.getText();
			if(!s.equals(moji)){
				aFlag=0;
				moji=s;
				img2=null;
				repaint();
			}
		}
	}

	public void setBF1(JLabel lab){
		lab.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
		lab.setForeground(Color.BLUE);
	}

	public void setBF2(JLabel lab){
		lab.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
	}

	/**
	 * Enables or disables all selectors and DCT options together; the slider and the viewer
	 * buttons stay active.
	 */
	public void setEnable(boolean b){
		for(int i=0; i<rb1.length; i++)	rb1[i].setEnabled(b);
		for(int i=0; i<rbc1.length; i++)	rbc1[i].setEnabled(b);
		for(int i=0; i<rbc2.length; i++)	rbc2[i].setEnabled(b);
		for(int i=0; i<rbc3.length; i++)	rbc3[i].setEnabled(b);
		for(int i=0; i<rbc4.length; i++)	rbc4[i].setEnabled(b);
		chkP.setEnabled(b);
		chkH.setEnabled(b);
		cbTh.setEnabled(b);
	}

	/**
	 * Copies the slider and combo into thVal and thVal3 and relabels the slider for the selected
	 * conversion.
	 */
	public void setThreshold(){	//--- しきい値等の取得と表示
		thVal=slTh.getValue();
		thVal3=cbTh.getSelectedIndex();
		labTh.setForeground(Color.BLUE);
		labTh.setVisible(true);
		slTh.setVisible(true);
		labTh.setText("しきい値："+thVal+" ");
		if(rbc1[5].isSelected()) labTh.setText("γ 値(相当)："+thVal+" ");
		if(rbc1[9].isSelected()) labTh.setText("α 値(不透明度)："+thVal+" ");
		if(rbc2[0].isSelected()) labTh.setText("上辺幅："+thVal+" ");
		if(rbc2[2].isSelected()) labTh.setText("魚眼係数："+thVal+" ");
		if(rbc2[3].isSelected()) labTh.setText("傾斜角："+thVal+" ");
		if(rbc2[4].isSelected()) labTh.setText("回転角："+thVal+" ");
		if(rbc2[5].isSelected()) labTh.setText("傾斜角："+thVal+" ");
		if(rbc2[6].isSelected()) labTh.setText("ねじれ角："+thVal+" ");
		if(rbc2[7].isSelected()) labTh.setText("ねじれ角："+thVal+" ");
		if(rbc3[5].isSelected()) labTh.setText("加える濃度値："+thVal+" ");

		//--- スライダを使わない変換
		if(kindHenkan==0||rbc1[0].isSelected()||rbc1[1].isSelected()||rbc1[2].isSelected()
				||rbc1[3].isSelected()||rbc2[1].isSelected()||rbc3[0].isSelected()||rbc3[1].isSelected()
				||rbc3[2].isSelected()||rbc3[3].isSelected()||rbc3[4].isSelected()||rbc4[0].isSelected()
				||rbc4[1].isSelected()||rbc4[2].isSelected()){
			// These conversions ignore the slider, so it is hidden together with its label.
			labTh.setVisible(false);
			slTh.setVisible(false);
		}
		// For example, code 305 maps to rbc3[4]. With kindHenkan 0 no case matches and labCmd is
		// cleared.
		int k=kindHenkan/100, j=kindHenkan%100-1;
		String s="";
		switch(k){
		case 1:	s=rbc1[j].getText();	break;
		case 2:	s=rbc2[j].getText();	break;
		case 3:	s=rbc3[j].getText();	break;
		case 4:	s=rbc4[j].getText();	break;
		}
		labCmd.setText(s);
	}

	/**
	 * Tooltips for the conversion buttons and the block-viewer controls.
	 */
	public void setToolTip(){
		rbc1[0].setToolTipText("画像をネガ反転する(白黒、濃淡を逆にする)");
		rbc1[1].setToolTipText("画像のR成分のみを残し、G、B成分を０にする");
		rbc1[2].setToolTipText("画像のG成分のみを残し、R、B成分を０にする");
		rbc1[3].setToolTipText("画像をモノクロにする(白～灰～黒)");
		rbc1[4].setToolTipText("画像を白黒の２色にする(しきい値以下を黒、それ以外を白に)");
		rbc1[5].setToolTipText("画像にガンマ補正をかけて、濃度変換する");
		rbc1[6].setToolTipText("画像を明るくする(RGB各値について、しきい値以上を２５５にする)");
		rbc1[7].setToolTipText("画像を暗くする(RGB各値について、しきい値以下を０にする)");
		rbc1[8].setToolTipText("画像のコントラストを変更する（明暗）");
		rbc1[9].setToolTipText("画像を半透明にする(アルファ値＜α値、不透明度＞を設定できる)");
		rbc2[0].setToolTipText("長方形画像を台形画像に変換する");
		rbc2[1].setToolTipText("長方形画像を任意４辺形画像に変換する");
		rbc2[2].setToolTipText("長方形画像を魚眼画像に変換する");
		rbc2[3].setToolTipText("長方形画像を円形画像に変換する");
		rbc2[4].setToolTipText("長方形画像を立方体側面に貼り付ける");
		rbc2[5].setToolTipText("長方形画像を円筒側面に貼り付ける");
		rbc2[6].setToolTipText("長方形画像を画像中央を中心にねじる");
		rbc2[7].setToolTipText("長方形画像を長円形状にトリム後、画像中央を中心にねじる");
		rbc3[0].setToolTipText("元画像の２次微分であるラプラシアンフィルタによる鮮鋭化");
		rbc3[1].setToolTipText("水平,垂直方向の１次微分である差分値によるエッジ検出");
		rbc3[2].setToolTipText("斜め±４５度方向の差分値によるロバーツのエッジ検出");
		rbc3[3].setToolTipText("水平,垂直方向の差分をとる画素数を増やし、さらに平滑化を高めたプレウィットのエッジ検出");
		rbc3[4].setToolTipText("水平,垂直方向の差分をとる画素数を増やし、さらに平滑化を高めたソーベルのエッジ検出");
		rbc3[5].setToolTipText("斜め４５度方向の差分値に適当な定数を加えて、斜めから光を当てたような浮き彫り効果を得る");
		rbc4[0].setToolTipText("カラー画像のまま、R/G/B毎に圧縮する");
		rbc4[1].setToolTipText("モノクロ画像に変換後に圧縮する");
		rbc4[2].setToolTipText("YIQ信号に変換後に圧縮する");
		chkH.setToolTipText("ハイパスフィルタ(通常はローパスフィルタ)");
		chkP.setToolTipText("IDCT後のpixel値が０～255を外れるとき、０または255とする");
		labc9.setToolTipText("変換前後の画像のpixel値などを８ｘ８のブロック単位で表示 (ただし、幾何変換を除く)");
		btn0.setToolTipText("変換前画像のpixel値を表示");
		btn1.setToolTipText("DCT処理後の値を表示");
		btn2.setToolTipText("変換後画像のpixel値を表示");
		btn3.setToolTipText("変換前後のpixel値とDCT処理後の値を表示");
	}

//============ DCT等表示 ==========

	class MyDialogDCT extends JDialog{

		/**
		 * dx,dy here are the margins of the block map and hide the outer fields. wd,hd hold the
		 * panel size, and wh the side of the square the image is drawn in.
		 */
		int wd,hd,wh,dx=10,dy=10,k;
		
		JTextArea ta;  int kind; //--- 0:pixel,1:DCT,2:pixel,3:BDA
		JLabel	labBx,labBy,labBx0,labBy0;
		JTextField	tfBx,tfBy,tfBx0,tfBy0;
		JButton	btnNext,btnPrev,btnEnd,btnRGB[];
		/**
		 * Component shown; an index into sRGB/sDCT and the label arrays.
		 */
		int	cc=0; 	//--- cc:RGB or YIQ
		String	cs0[]={ "[ Red ]","[ Green ]","[ Blue ]"}, 
				cs1[]={ "[ Y ]","[ I ]","[ Q ]"}, 
				cs3[]={ "[ Red / Y ]","[ Green / I ]","[ Blue / Q ]"};
		/**
		 * Bit shifts of component cc in pixels (R, G, B) and in packed pxDCT (first, second, third
		 * coefficient).
		 */
		int		sRGB[]={ 16,8,0 }, sDCT[]={ 32,16,0 };// >>
		Color	colBtn;

		/**
		 * Modal block viewer. The constructor returns before showing the dialog when there is
		 * nothing to show: no conversion yet for kinds above 0, any geometric conversion, or
		 * coefficients without a DCT conversion.
		 */
		public MyDialogDCT(int m,String s){ //--- 0:pixel,1:DCT,2:pixel,3:BDA,
			super(jfr,s,true);	//--- parent,modal

			if( kindHenkan==0 && m>0) return;
			if( kindHenkan/100 == 2) return;
			if( kindHenkan/100 != 4 && m == 1) return;

			if(m<3) setSize(500,600);
			else setSize(800,620);	//--- 3列表示

			setLocationRelativeTo(pf);
			super.setLayout(new GridLayout(2,1));
			// In the combined view, vertical lines at 38 and 86 monospaced character widths
			// separate the three tables.
			ta=new JTextArea(10,30){ //--- pixel表示
				public void paint(Graphics g){
					super.paint(g);
					if(kind != 3) return;
					
			//--- 列の区切り線
					int	w=ta.getFontMetrics(ta.getFont()).stringWidth("a");
					g.setColor(Color.BLUE);
					g.drawLine(38*w,20,38*w,100000);
					g.drawLine(86*w,20,86*w,100000);
				}
			}; 

			ta.setFont(new Font("Monospaced", Font.PLAIN, 15)); //--- 等幅
			super.add(new JScrollPane(ta));

			JPanel p=new JPanel();
			p.setLayout(new GridLayout(1,2));
			JPanel pt=new JPanel();
			pt.setLayout(new GridLayout(7,2));
			
			btnNext=new JButton("Next");pt.add(btnNext);
			btnPrev=new JButton("Prev");pt.add(btnPrev);
			btnRGB=new JButton[]{new JButton("Red成分表示"),
								 new JButton("Green成分表示"),
								 new JButton("Blue成分表示")};
			for(int i=0;i<3;i++) pt.add(btnRGB[i]);
			btnEnd=new JButton("End");pt.add(btnEnd);
			labBx=new JLabel("X方向block No.",JLabel.RIGHT); 
			pt.add(labBx); labBx.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
			tfBx=new JTextField("");pt.add(tfBx);
			labBy=new JLabel("Y方向block No.",JLabel.RIGHT);
			pt.add(labBy); labBy.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
			tfBy=new JTextField("");pt.add(tfBy);
			labBx0=new JLabel("X方向block総数",JLabel.RIGHT);
			pt.add(labBx0); labBx0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
			tfBx0=new JTextField("");pt.add(tfBx0);
			labBy0=new JLabel (  "Y方向block総数",JLabel.RIGHT);
			pt.add(labBy0); labBy0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
			tfBy0=new JTextField("");pt.add(tfBy0);

			p.add(pt);		//--- p の左側表示	

			JPanel pn2=new JPanel(){
				public void paint(Graphics g){
					super.paint(g);
					wd=getWidth();
					hd=getHeight();
					paintD(g);
				}
			};
			p.add(pn2);		//-------画像表示部

			super.add(p);
			pn2.addMouseListener(new MouseAdapter() {  
		        public void mouseClicked(MouseEvent e) {
		        	int x=e.getX(), y=e.getY(), wx, wy;

int	px=pgw-pgw/M*M;	//--- 画像の右余白
int py=pgh-pgh/N*N;
wx=wh*(pgw-px)/pgw;
wy=wh*(pgh-py)/pgh;

		        	// Clicks outside the drawn whole-block area are ignored. Inside it, the block
		        	// is offset*count/area size + 1: with wx=400 and mb0=80, a click 205 pixels
		        	// right of dx selects block 42.
		        	if(x<dx||x>=dx+wx||y<dy||y>=dy+wy)	return;
		          	mb=(x-dx)*mb0/wx+1;//---ブロック指定座標
		          	nb=(y-dy)*nb0/wy+1;
					setBlockInfo();
					dispPixel();	
					repaint();
		        }
		    });

			ActionListener o=new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Next and Prev step through the 1-based blocks row by row and wrap around at
					// either end.
					if(e.getSource()==btnNext)   {	//--- Next
						mb++;
						if(mb > mb0){ mb = 1; nb++; }
						if(nb > nb0) nb = 1;
					}
					else if(e.getSource()==btnPrev){ 		//--- Prev
						mb--;
						if(mb == 0){mb=mb0;  nb--;}
						if(nb == 0) nb=nb0;
					}
					else if(e.getSource()==btnEnd){ 		//--- END
						dispose();
					}
					else if(e.getSource()==btnRGB[0]){		//--- RGB の表示変更
						cc=0;//--- 色：Red or Y
					}
					else if(e.getSource()==btnRGB[1]){
						cc=1;//--- 色：Green or I
					}
					else if(e.getSource()==btnRGB[2]){
						cc=2;//--- 色：Blue or Q
					}
					// Every action appends the current block's table below the earlier ones and
					// repaints the map.
					setBlockInfo();
					dispPixel();	
					repaint();
				}
			};

			btnNext.addActionListener(o); btnPrev.addActionListener(o);
			btnEnd.addActionListener(o); 
			// Monochrome compression has one component, so the component buttons get no listener
			// and no text.
			if(kindHenkan!=402){
				for(int i=0;i<3;i++) {
					btnRGB[i].addActionListener(o);
				}
				
				if(  kindHenkan==403&&m==1){	//--- YIQ色変更
					btnRGB[0].setText("Y 成分表示"); btnRGB[1].setText("I 成分表示");
					btnRGB[2].setText("Q 成分表示");
				}
				if(  kindHenkan==403&&m==3){	//--- YIQ色変更
					btnRGB[0].setText("Red / Y 成分表示"); btnRGB[1].setText("Green / I 成分表示");
					btnRGB[2].setText("Blue / Q 成分表示");
				}
				
			}
			else {								//--- モノクロ時は成分ボタンを消す
				for(int i=0;i<3;i++) { btnRGB[i].setText("");	}
			}

			kind=m;
			colBtn=btnNext.getBackground();
			// Starts at the top-left block.
			mb=1; nb=1;

			// setVisible on a modal dialog blocks until End disposes it.
			setBlockInfo(); dispPixel();
			setVisible(true);
		}	//-- end MyDialogDCT constructor
		
public void dispPixel(){
if(kind==0) dispPixelBefore();
else if(kind==1) dispDCT();
else if(kind==2) dispPixelAfter();
else if(kind==3) dispPixelBDA();
}

/**
 * Table of converted pixels from pxa for block (mb,nb) and component cc, one line per block row.
 */
public void dispPixelAfter(){

			if(kindHenkan != 402) ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb
															+cs0[cc] + "\n");
			else ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs1[cc] + "\n");
	ta.append("   i:    0   1   2   3   4   5   6   7"+"\n");
	ta.append("  ------------------------------------"+"\n");

	for(int i = 0; i < N; i++){
		String s=str4(i)+": ";
		for(int j = 0; j < M; j++){ 
			// Offset of element (row i, column j) of block (mb,nb) in an image-wide array with
			// stride pgw.
			k = pxa[((nb-1)*N+i)*pgw+(mb-1)*M+j] >>sRGB[cc]&0xff;
				s= s+str4(k);
		}
		s=s+"\n";
		ta.append(s);
	}
}
	/**
	 * Each line holds three tables: pxb, the coefficients (DCT conversions only) and pxa.
	 */
	public void dispPixelBDA(){ //--- pixel(before) & DCT & pixel(after)

			if(kindHenkan <= 401)	ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs0[cc]
										+ "\n");
			else 	if(kindHenkan==402) ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs1[cc]
										+ "\n");
			else 	ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs3[cc]
										+ "\n");

		ta.append("                pixel(before)         ");
		if(kindHenkan>400){
			ta.append("                         DCT                    ");
		}
		ta.append("          pixel(after)"+"\n");
		ta.append("   i:    0   1   2   3   4   5   6   7");
		if(kindHenkan>400){
			ta.append("     0     1     2     3     4     5     6     7");
		}
		ta.append("   0   1   2   3   4   5   6   7"+"\n");
		ta.append("  ------------------------------------------------------------------------------------------------------------------------"+"\n");		

		for(int i = 0; i < N; i++){
			String s=str4(i)+": ";
			for(int j = 0; j < M; j++){ 
				k = pxb[((nb-1)*N+i)*pgw+(mb-1)*M+j] >>sRGB[cc]&0xff;
					s= s+str4(k);
			}
			if(kindHenkan>400){
				for(int j = 0; j < M; j++){
					// Reads the 16-bit coefficient field; str6 removes the offset when printing.
					long l= pxDCT[((nb-1)*N+i)*pgw+(mb-1)*M+j] >>sDCT[cc]&0xffff;
					s=s+str6(l);
				}
			}
			for(int j = 0; j < M; j++){ 
				k = pxa[((nb-1)*N+i)*pgw+(mb-1)*M+j]>>sRGB[cc]&0xff;
					s= s+str4(k);
			}
			s=s+"\n";
			ta.append(s);
		}
	}

	/**
	 * Same layout as the after table, but reads the saved source pxb.
	 */
	public void dispPixelBefore(){
			if(kindHenkan != 402) ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb
														+cs0[cc] + "\n");
			else ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs1[cc] + "\n");

		ta.append("   i:    0   1   2   3   4   5   6   7"+"\n");
		ta.append("  ------------------------------------"+"\n");
	
		for(int i = 0; i < N; i++){
			String s=str4(i)+": ";
			for(int j = 0; j < M; j++){ 
				k = pxb[((nb-1)*N+i)*pgw+(mb-1)*M+j] >>sRGB[cc]&0xff;
					s= s+str4(k);
			}
			s=s+"\n";
			ta.append(s);
		}
	}
	/**
	 * Coefficients of the selected component; with code 402 only component 0 is filled.
	 */
	public void dispDCT(){
			if(kindHenkan==401) ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs0[cc] + "\n");
			else ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+cs1[cc] + "\n");
			ta.append("   i:      0     1     2     3     4     5     6     7"+"\n");
			ta.append("  ----------------------------------------------------"+"\n");

		for(int i = 0; i < N; i++){
			String s=str4(i)+": ";
			for(int j = 0; j < M; j++){ 
				long l= pxDCT[((nb-1)*N+i)*pgw+(mb-1)*M+j] >>sDCT[cc]&0xffff;
				s=s+str6(l);
			}
			s=s+"\n";
			ta.append(s);
		}
	}
		/**
		 * Draws the source, or its gray preview, squeezed into a wh×wh square. It adds a blue grid
		 * over the whole-block area and a red box on the selected block, and refreshes pgw, pgh,
		 * mb0 and nb0 from img.
		 */
		public void paintD(Graphics g){	//--- 画像とブロック区切りの表示
			wh=wd-2*dx;
			if(wd>hd) wh=hd-2*dy;

			if(!rbc4[1].isSelected()) g.drawImage(img,dx,dy,wh,wh,this);
			else		 g.drawImage(imgM,dx,dy,wh,wh,this);
			
			pgw=img.getWidth(this); 	pgh=img.getHeight(this);
			mb0=pgw/M;	//--- X,Yブロック数

			nb0=pgh/N;
			g.setColor(Color.BLUE);		
			// Grid lines are scaled by wh/pgw; with pgw=640 and wh=320 they are 4 pixels apart.
			for(int i=0; i<=mb0*M; i+=M) g.drawLine(dx+wh*i/pgw,dy,dx+wh*i/pgw,dy+wh*nb0*M/pgh);
			for(int i=0; i<=nb0*N; i+=N) g.drawLine(dx,dy+wh*i/pgh,dx+wh*mb0*M/pgw,dy+wh*i/pgh);
			g.setColor(Color.RED);
			g.drawRect(dx+wh*(mb-1)*M/pgw,dy+wh*(nb-1)*N/pgh,wh*M/pgw,wh*N/pgh);
			for(int i=0;i<3;i++) btnRGB[i].setBackground(colBtn);		// ボタンのハイライトを一旦消して
			// Monochrome compression has no component button to highlight.
			if(kindHenkan != 402) btnRGB[cc].setBackground(new Color(0xccff00));	// 選択中の成分のボタンのみ色付け
		}

		/**
		 * Shows the block totals and the current block numbers in the text fields.
		 */
		public void setBlockInfo(){
			tfBx0.setText(""+mb0);tfBy0.setText(""+nb0);//--- ブロック数のセット
			tfBx.setText(""+mb);tfBy.setText(""+nb);	//--- ブロックのセット
		}

	/**
	 * Right-aligns in 4 characters; longer values keep their last 4.
	 */
	String str4(int i){String s="    "+i;return s.substring(s.length()-4);}
	String str6(int i){String s="      "+i;return s.substring(s.length()-6);}
	/**
	 * Removes the 32768 storage offset first: a stored 36864 prints as "  4096".
	 */
	String str6(long i){String s="      "+(i-32768);return s.substring(s.length()-6);}
}

//------------ 簡易CAD  -----------------

//-------------------------------- sub-class(CAD dialog)---------
 
	class MyDialogCAD extends JDialog{

	/**
	 * Size of the drawing panel, refreshed in paintCAD and used for the saved image.
	 */
	int	w,h;
	Graphics g=null;
	final int NMAX=100; //--- NMAX
	/**
	 * Each dd row stores one shape: kind (0 line, 1 circle, 2 filled circle, 3 rectangle, 4 filled
	 * rectangle, 5 text), a color index into c, then two points. nc counts the points clicked for
	 * the shape in progress, at most 2.
	 */
	int n=0,dd[][]=new int[NMAX][6],nc=0,xc[]=new int[2],yc[]=new int[2];
	/**
	 * Text of a kind-5 shape, stored at the same index as its dd row.
	 */
	String str[]=new String[NMAX];

	Image		offi;
	Graphics	offg;
	float lineWidth=10.0f; 
	int fontS=30;	//--- for font
	
	JPanel 	p1=new JPanel(),
			p2;
	JButton btn[];
	/**
	 * Selected shape kind. It stays -1 until a shape button is pressed; until then clicks are
	 * stored but add no shape.
	 */
	int cmd=-1;
	JLabel	labC1=new JLabel("色選択",JLabel.CENTER),
			labC2=new JLabel("図形数 n= 0",JLabel.CENTER);
    JRadioButton rb[];
    Color	c[]={Color.RED,Color.GREEN,Color.BLUE,Color.GRAY,Color.YELLOW,Color.MAGENTA},
  			colBtn;
	int col=0;
    JLabel labPrompt=
      		new JLabel("先ず、図形の種類または色を選択（入力可能な図形数："+NMAX+"）");

			/**
			 * Modal drawing dialog; setVisible at the end blocks until endP disposes it.
			 */
			public MyDialogCAD(){ //--- 簡易CAD GUI
				super(jfr,"簡易図形入力",true);	//--- parent,modal
				setSize(380,500);	setLocationRelativeTo(pf);
			setLayout(new BorderLayout());
		
			p1.setLayout(new GridLayout(4,4));
// Button order fixes the cmd values: indices 0-5 are shape kinds, 6 deletes the last shape, 7
// finishes.
String str[]={ "直線","円", "円(塗りつぶし)","長方形","長方形(塗りつぶし)","文字列","直前削除","終了"};
			btn=new JButton[]{ 	new JButton(str[0]),
								new JButton(str[1]),
								new JButton(str[2]),
								new JButton(str[3]),
								new JButton(str[4]),
								new JButton(str[5]),
								new JButton(str[6]),
								new JButton(str[7]) };
			rb=new JRadioButton[] { new JRadioButton("Red",true),
									new JRadioButton("Green"),
									new JRadioButton("Blue"),
									new JRadioButton("Gray"),
									new JRadioButton("Yellow"),
									new JRadioButton("Magenta")};

			ButtonGroup bg=new ButtonGroup();
			for(int i=0; i<rb.length; i++) { bg.add(rb[i]); rb[i].setBackground(c[i]); }

			for(int i=0; i<btn.length; i++) p1.add(btn[i]);
			labC1.setOpaque(true);labC1.setBackground(new Color(0xccffcc));
			p1.add(labC1);
			for(int i=0; i<3; i++) p1.add(rb[i]);
			labC2.setOpaque(true);
			labC2.setBackground(new Color(0xccffcc));
			p1.add(labC2); 								//--- 図形数
			for(int i=3; i<rb.length; i++) p1.add(rb[i]);
			add(p1,BorderLayout.NORTH);

//--------------- 描画エリア =========
			p2=new JPanel(){
				public void paint(Graphics g){
					super.paint(g);
					paintCAD(g,1);	//--- mode 1: 入力中の点も表示
				}
			};
			add(p2);

//--------------- prompt =============
			labPrompt.setBorder(BorderFactory.createLineBorder(Color.GREEN, 2));
			add(labPrompt,BorderLayout.SOUTH);

//--------------- マウスリスナ ---------
			p2.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					int	x=e.getX(),y=e.getY();
					clickP(x,y);
				}
			});

			ActionListener o=new ActionListener(){
				public void actionPerformed(ActionEvent e){
				Object	obj=e.getSource();
					System.out.println("n="+n);
					// Once NMAX shapes exist, only delete and finish still act.
					if(n>=NMAX && obj!=btn[6] && obj!=btn[7]) return;	//--- 削除・終了は可
					// Any button or color choice discards half-entered points.
					nc=0;
					g=p2.getGraphics();

					if(obj==btn[0]) cmd=0;	//--- 線
					if(obj==btn[1]) cmd=1;	//--- 円
					if(obj==btn[2]) cmd=2;	//--- 円塗り
					if(obj==btn[3]) cmd=3;	//--- rec
					if(obj==btn[4]) cmd=4;	//--- recf
					if(obj==btn[5]) cmd=5;	//--- str
					if(obj==btn[6]) delElem();	//--- 直前1個削除
					if(obj==btn[7]) endP();

					// The chosen color applies to shapes entered afterwards.
					for(int i=0; i<rb.length;i++) if(obj==rb[i]) { col=i; }
						prompt();
					
					repaint();
				}
			};
			for(int i=0; i<btn.length; i++)	btn[i].addActionListener(o);
			for(int i=0; i<rb.length; i++)	rb[i].addActionListener(o);
			
			rb[0].isSelected();

			colBtn=btn[0].getBackground();
			btn[6].setToolTipText("直前に入力された図形を削除する");
			setVisible(true);
		}
		
		/**
		 * Stores up to two click points. When the current kind has enough points (two, or one for
		 * text), the shape is added and nc is reset.
		 */
		public void clickP (int x, int y){

			if(nc<2){
				xc[nc]=x;
				yc[nc]=y;
				nc++;
			}
			switch (cmd) {
			case 0: if(nc==2) { drawL(); } break;
			case 1: if(nc==2) { drawC(1); } break;
			case 2: if(nc==2) { drawC(2); } break;
			case 3: if(nc==2) { drawR(3); } break;
			case 4: if(nc==2) { drawR(4); } break;
			case 5: if(nc==1) { drawS(); } break;
			}
			labC2.setText("図形数 n= "+n);
			repaint();
		}

		/**
		 * Records a circle (l=1) or a filled circle (l=2): the first point is the center, and the
		 * radius reaches the second.
		 */
		public void drawC (int l){
			if(n<NMAX){
				dd[n][0]=l; dd[n][1]=col; dd[n][2]=xc[0]; dd[n][3]=yc[0]; 
				dd[n][4]=xc[1]; dd[n][5]=yc[1];
				n++;
			}
			nc=0; 
		}
			
		public void drawL (){
			if(n<NMAX){
				dd[n][0]=0; dd[n][1]=col; dd[n][2]=xc[0]; dd[n][3]=yc[0];
				dd[n][4]=xc[1]; dd[n][5]=yc[1];
				n++;
			}
			nc=0; 
		}
			
		public void drawR (int l){
			if(n<NMAX){
				dd[n][0]=l; dd[n][1]=col; dd[n][2]=xc[0]; dd[n][3]=yc[0];
				dd[n][4]=xc[1]; dd[n][5]=yc[1];
				n++;
			}
			nc=0; 
		}
			

		/**
		 * Text needs one point, after which an input dialog follows; a cancelled or empty entry
		 * adds nothing.
		 */
		public void drawS (){
			if(n<NMAX){
				dd[n][0]=5; dd[n][1]=col; dd[n][2]=xc[0]; dd[n][3]=yc[0]; 
				dd[n][4]=0; dd[n][5]=0;
				repaint();  //--- 表示
				String s=JOptionPane.showInputDialog("表示する文字列：","");

				if(s!=null && s.length() > 0) {str[n]=s; n++; }
			}
			nc=0; 
		}
			
		/**
		 * Removes the last shape; does nothing when there are none.
		 */
		public void delElem(){
			if(n>0) n--;
			labC2.setText("図形数 n= "+n);
		}

		/**
		 * Renders all shapes, without point markers, into an off-screen image of the panel's size
		 * and reports the count through nElem. In application mode it offers saving; with at least
		 * one shape it makes the image the source, with a green frame.
		 */
		public void endP(){
			offi=p2.createImage(w,h);
			offg=offi.getGraphics();
			paintCAD(offg,0);	//--- mode 0: 図形のみ
			nElem=n;
			if(appletMode==0&&n>0) imageOUT(offi,2); //---保存ルーチンに入れる
			if(n>0) {//--- 簡易CAD入力後
				offg.setColor(Color.GREEN);
				offg.drawRect(1,1,w-2,h-2);
				img=offi;
			}
			dispose();
		}
		
	/**
	 * Draws the shapes in input order with a 10-pixel stroke; mode 1 also marks the clicked points
	 * of the shape in progress.
	 */
	public void paintCAD(Graphics g, int mode0){
	int	x,y,i;

		w=p2.getWidth();
		h=p2.getHeight();
		Graphics2D g2=(Graphics2D)g;

		
		for(i=0; i<n; i++) {
			g2.setColor(c[dd[i][1]]);
			g2.setStroke(new BasicStroke(lineWidth));
		  	switch (dd[i][0]) {
			case 0: g.drawLine(dd[i][2],dd[i][3],dd[i][4],dd[i][5]); break;
			// The radius is the distance between the two points: center (100,100) and rim point
			// (130,140) give 50.
			case 1: int	r=(int)Math.sqrt( 
						(dd[i][2]-dd[i][4])*(dd[i][2]-dd[i][4])*1.0
					   +(dd[i][3]-dd[i][5])*(dd[i][3]-dd[i][5])*1.0);
					g.drawOval(dd[i][2]-r,dd[i][3]-r,2*r,2*r); break;
			case 2: r=(int)Math.sqrt( 
						(dd[i][2]-dd[i][4])*(dd[i][2]-dd[i][4])*1.0
					   +(dd[i][3]-dd[i][5])*(dd[i][3]-dd[i][5]));
					g.fillOval(dd[i][2]-r,dd[i][3]-r,2*r,2*r); break;
			// Rectangles work from any two opposite corners: left and top are the smaller
			// coordinates, the sizes the absolute differences.
			case 3: x=dd[i][2];
					if(dd[i][2]>dd[i][4]) x=dd[i][4];
					y=dd[i][3];
					if(dd[i][3]>dd[i][5]) y=dd[i][5];
					g.drawRect(x,y,				//--- framework
							Math.abs(dd[i][2]-dd[i][4]),
							Math.abs(dd[i][3]-dd[i][5])); break;
			case 4: x=dd[i][2];

					if(dd[i][2]>dd[i][4]) x=dd[i][4];
					y=dd[i][3];
					if(dd[i][3]>dd[i][5]) y=dd[i][5];
					g.fillRect(x,y,
							Math.abs(dd[i][2]-dd[i][4]),
							Math.abs(dd[i][3]-dd[i][5])); break;
			case 5: g2.setFont(new Font("Helvetica",Font.BOLD,fontS));
					g.drawString(str[i],dd[i][2],dd[i][3]); break;
			}
		}
			
		if(mode0==0) return;

//------ 入力中の点 表示 ---------

		for(i=0; i<nc; i++) {
			// Small black cross at each pending point.
			g.setColor(Color.BLACK);
			g.drawLine(xc[i]-1,yc[i],xc[i]+1,yc[i]);
			g.drawLine(xc[i],yc[i]-1,xc[i],yc[i]+1);
		}
	}
		
		/**
		 * Highlights the active shape button and tells the user what to click next.
		 */
		public void prompt(){	//--- 全ボタン
			for(int i=0; i<btn.length; i++) btn[i].setBackground(colBtn);
				if(cmd<0||cmd>5) return;
					else {
					btn[cmd].setBackground(Color.ORANGE);
					String s="";
					switch(cmd) {
					case 0: s="始点と終点を指示"; break;
					case 1:
					case 2: s="中心と円周上の１点を指示"; break;
					case 3:
					case 4: s="対角線上の２点を指示"; break;
					case 5: s="始点を指示"; break;
					}
				
					labPrompt.setText(btn[cmd].getText()+"　:　"+s);
				}
		}
		
	}

///-------------sub-class(my Canvas) ---------

	class JPanel11c extends JPanel{
	  /**
	   * Left panel: stores the panel size in the shared w,h used by the conversions and paints the
	   * source fitted to the panel height.
	   */
	  public void paint(Graphics g){
			super.paint(g);
			w=getWidth();
			h=getHeight();

			if(param0 ==1) { paint1(g); return; }	//--- 文字画像用自動生成処理
		
			if(img==null) return;
			pgw = img.getWidth(this);
			pgh = img.getHeight(this);
			// Margin that keeps the aspect ratio at height h-2*dy1.
			dx1=(w-(h-2*dy1)*pgw/pgh)/2;//--- dx1から表示画像開始

			String wstr="";
			g.drawImage(img,dx1,dy1,w-2*dx1,h-2*dy1,this);//--- 変換処理前の原画像表示
				
if(pgwo>0)	wstr=" (orig.size:"+pgwo+"x"+pgho+")";
	lab11.setText("変換前画像　[サイズ："+pgw+" x "+pgh+" ]"+wstr);

// Only DCT conversions add the gray preview and the whole-block outline.
if(kindHenkan<400)	return;	//--- 色調・幾何変換
					
if(!rbc4[1].isSelected())
	g.drawImage(img,dx1,dy1,w-2*dx1,h-2*dy1,this);//--- 変換処理前の原画像表示
else 	g.drawImage(imgM,dx1,dy1,w-2*dx1,h-2*dy1,this);//--- モノクロ化した画像表示
	lab11.setText("圧縮前画像　[サイズ："+pgw+" x "+pgh+" ]"+wstr);
	// Pixels left over at the right and bottom, e.g. 4 for a width of 644; the red box excludes
	// them.
	int ww=pgw-pgw/M*M, hh=pgh-pgh/N*N; // 余白pixel数
	
	g.setColor(Color.RED);
	g.drawRect(dx1,dy1,(w-2*dx1)*(pgw-ww)/pgw,(h-2*dy1)*(pgh-hh)/pgh);
		}
		
		/**
		 * Text mode: renders moji centered so that its ascent plus descent equals size % of the
		 * panel height. The text is drawn on screen and into a new off-screen img that serves as
		 * the conversion source.
		 */
		public void paint1(Graphics g){	//--- 文字画像用自動生成処理
		
			int cx=w/2,cy=h/2;
			
			if(aFlag==1) {
				g.drawImage(img,dx,dy,w-2*dx,h-2*dy,this);
				return;
			}
			Font font0=g.getFont();
			int fontS0=h*size/100;
			font=new Font(fontN,fontS,fontS0);	//--- 期待フォントサイズfontS0
		    FontMetrics fm = getFontMetrics(font);
		    int		d=fm.getAscent()+fm.getDescent();
			int		dw=fm.stringWidth(moji);
			
			// Rescales the font so the measured height matches. With h=300 and size 50, fontS0 is
			// 150; if the metrics give 175 at size 150, the new font size is 150*150/175 = 128.
			font=new Font(fontN,fontS,fontS0*fontS0/d); //--- 文字列(ascent+descent)がちょうどfontS0
			g.setFont(font);
				//文字列の長方形範囲
		    int wmoji=dw*fontS0/d, hmoji=d*fontS0/d;

			g.setColor(new Color(0xeeeeee));
			g.drawRect(cx-wmoji/2,cy-hmoji/2,wmoji,hmoji);
			g.setColor(col1);
			g.drawString(moji,cx-wmoji/2,cy+hmoji/2-fm.getDescent());

			// Each paint replaces img with a fresh off-screen image of the panel size.
			img=p11.createImage(w,h); //--- get Image for conversion
			Graphics2D g2=(Graphics2D)img.getGraphics();
			g2.setColor(col1);
			g2.setFont(font);
			g2.drawString(moji,cx-wmoji/2,cy+hmoji/2-fm.getDescent());
			
			g.setFont(font0);
		}//end paint1()
	}

///-------------sub-class(my Canvas) ---------

	class JPanel12c extends JPanel{
		public JPanel12c(){
//------- MOUSE LISTENER ------------- 任意４辺形の点入力, DCT計算中止
			addMouseListener(new MouseAdapter() {  
		        // During DCT, a click inside the cancel box drawn by dispPercent raises np, which
		        // stops the worker. For the quadrilateral conversion, the first four clicks become
		        // corners and the fourth starts the conversion; a fifth click clears them.
		        public void mousePressed(MouseEvent e) {
		          int xx=e.getX(),yy=e.getY();
		          
		          if(!rbc2[1].isSelected() && kindHenkan/100 != 4) return;
		          
		          xc=xx; yc=yy;
		          if(kindHenkan/100 == 4){	//--- 計算中止ボタン
		          	if(xc>w/2-30 && xc<w/2+30 && yc>h/2+30 && yc<h/2+50){
		          		np++;
		          		calcFlag=0;
		          	}
		          }
		          else if(np < 4)	{	//--- 任意４辺形の点入力中
		          	xp[np]=xc;	yp[np]=yc;
		          	np++;
		          	img2=null;
		          	repaint();
		          	if(np==4) {
		          		henkan(1);
		          		repaint();
		      	}	}
		          else 	{	np=0;
		          			pf.repaint();
		          }
		        }
		    });

//------- MOUSE WHEEL LISTENER --------
			addMouseWheelListener(new MouseWheelListener(){
				// The wheel changes the slider by 5 per notch within its range, except for DCT
				// conversions; setValue then fires the change listener.
				public void mouseWheelMoved(MouseWheelEvent e){
				if(kindHenkan>400) return;
					int v=e.getWheelRotation()*5+slTh.getValue();
					if(v<slTh.getMinimum()) v=slTh.getMinimum();
					if(v>slTh.getMaximum()) v=slTh.getMaximum();
					slTh.setValue(v);
				}
			});
		
		}

//------- p12パネル描画 ------------

		public void paint(Graphics g){
			super.paint(g);
			w=getWidth();
			h=getHeight();

			// While corners are being entered, shows the count and marks the points clicked so
			// far.
			if( kindHenkan == 202 && np < 4){
				g.setColor(Color.BLUE);
				g.drawString("np="+np+"：　4点を左下から反時計回りにヒットせよ(凸4辺形)",10,10);

				for(int i=0; i<np; i++) {
					g.setColor(Color.RED);
					g.drawRect(xp[i],yp[i],1,1);
			}	}
			// Cylinder: draws the top ellipse where henkan2_6 aligns the side.
			if( kindHenkan == 206){
				g.setColor(new Color(0xeeaaee));
				g.fillOval(w/3,h/8+dy-hoval/2,w/3,hoval);
				g.setColor(Color.BLUE);
				g.drawOval(w/3,h/8+dy-hoval/2,w/3,hoval);
			}

			if( img2 == null) return;
			// Blue band behind the translucent result.
			if(kindHenkan == 110){	//--- 半透明の確認用の帯
				g.setColor(Color.BLUE);
				
				g.fillRect(dx-10,h/2,w-2*(dx-10),5*dy);
			}

			// Codes 201-206 cover the whole panel; all others are drawn inside the dx,dy margins.
			if(kindHenkan>200&&kindHenkan<207){
				g.drawImage(img2,0,0,w,h,this);
			}
			else {
				g.drawImage(img2,dx,dy,w-2*dx,h-2*dy,this);
			}
		}
	
	}
}
