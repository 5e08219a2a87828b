// view.cpp - the view: layout, textures, the text cache, drawing and hit-testing with GL ES 1.x.
// With no GL context current every GL call does nothing, so all of this is safe to run then.
#include <GLES/gl.h>
#include <cmath>
#include <map>
#include <vector>
#include "core.h"

namespace
	{
const TInt KAtlasSize = 512;			// the text cache texture, KAtlasSize square, RGBA
const TInt KDiscSegments = 32;			// a disc drawn without texture 5

// Colours 0xRRGGBBAA
const TUint KColourBackground = 0x1E4632FF;	// when texture 2 is not loaded
const TUint KColourLightSquare = 0xE6D2AAFF;	// when texture 3 is not loaded
const TUint KColourDarkSquare = 0x6E4628FF;	// when texture 4 is not loaded
const TUint KColourWhite = 0xFFFFFFFF;
const TUint KColourTeam[2] = { 0x282828FF, 0xF0F0E6FF };	// 0 home (dark), 1 opposition (light)
const TUint KColourRim[2] = { 0x9A9A9AFF, 0x5A5A5AFF };	// piece edge, per team
const TUint KColourLetter[2] = { 0xF0F0E6FF, 0x282828FF };	// piece letter, per team
const TUint KColourKing = 0xE6B41EFF;
const TUint KColourHighlight = 0x32DC3C80;
const TUint KColourSelected = 0xFFD2008C;
const TUint KColourCursor = 0x28A0FFFF;
const TUint KColourText = 0xF0F0F0FF;
const TUint KColourToMove = 0xFFD750FF;
const TUint KColourTitle = 0xFFD750FF;
const TUint KColourLink = 0x78B4FFFF;
const TUint KColourShade = 0x00000078;		// behind text on the background
const TUint KColourButton = 0x2D4B82FF;
const TUint KColourBuyNow = 0xB4641EFF;
const TUint KColourButtonBorder = 0xDCDCE6FF;

enum TFontId
	{
	EFontNormal = 0,
	EFontSmall,
	EFontLetter,
	EFontCount
	};

enum TLineKind
	{
	ELineTitle = 0,
	ELineText,
	ELineFooter
	};

class TGlyph
	{
public:
	TInt iX, iY, iW, iH;		// place in the text cache
	};

class TTextLine
	{
public:
	std::string iText;
	TInt iKind;					// TLineKind
	TInt iGap;					// space before the line
	};
	}

struct CView::TImpl
	{
	TInt iWidth, iHeight;
	GLuint iTexture[ELastTexture];
	TInt iFontId[EFontCount];		// Java's font ids, -1 none
	TInt iFontSize[EFontCount];
	TInt iLineHeight[EFontCount];
	GLuint iAtlas;
	TInt iAtlasX, iAtlasY, iAtlasRow;	// where the next glyph goes, height of the current row
	TInt iGeneration;				// counts clears of the text cache
	std::map<unsigned long long, TGlyph> iGlyphs;
	TInt iGlyph[Platform::KGlyphStride * Platform::KGlyphStride];
	TInt iFooter[4];				// the footer line's x, y, w, h as last drawn
	std::vector<GLfloat> iVerts, iCoords;

	// Board geometry: size, cell, left, top
	void Board(const TScreen& aScreen, TInt& aN, TInt& aCell, TInt& aX0, TInt& aY0) const
		{
		aN = aScreen.iBoard.iSize;
		if (aN <= 0 || aN > KMaxBoardSize)
			aN = 8;
		aCell = (iWidth < iHeight ? iWidth : iHeight) / aN;
		aX0 = (iWidth - aN * aCell) / 2;
		aY0 = (iHeight - aN * aCell) / 2;
		}

	// Screen column and row of a square
	void Place(const TScreen& aScreen, TInt aN, TInt aSquare, TInt& aCol, TInt& aRow) const
		{
		TInt row = aSquare / KMaxBoardSize, col = aSquare % KMaxBoardSize;
		aCol = aScreen.iFlipped ? aN - 1 - col : col;
		aRow = aScreen.iFlipped ? row : aN - 1 - row;
		}

	// The buttons of the screen in order; returns their count
	TInt Buttons(const TScreen& aScreen, TInt* aIds) const
		{
		TInt n = 0;
		aIds[n++] = EButtonOptions;
		if (aScreen.iDisplayType == EDisplayTypeGamePlay)
			{
			aIds[n++] = EButtonUndo;
			aIds[n++] = EButtonRedo;
			if (aScreen.iBuyNow)
				aIds[n++] = EButtonBuyNow;
			}
		else
			aIds[n++] = EButtonBack;
		return n;
		}

	void ButtonRect(TInt aIndex, TInt aCount, TInt* aRect) const
		{
		aRect[0] = aIndex * iWidth / aCount;
		aRect[1] = iHeight - iHeight / 10;
		aRect[2] = (aIndex + 1) * iWidth / aCount - aRect[0];
		aRect[3] = iHeight - aRect[1];
		}

	void Draw(const GLfloat* aVerts, const GLfloat* aCoords, TInt aCount, GLenum aMode, GLuint aTexture, TUint aColour)
		{
		glColor4ub(aColour >> 24, (aColour >> 16) & 0xFF, (aColour >> 8) & 0xFF, aColour & 0xFF);
		if (aTexture)
			{
			glEnable(GL_TEXTURE_2D);
			glBindTexture(GL_TEXTURE_2D, aTexture);
			glEnableClientState(GL_TEXTURE_COORD_ARRAY);
			glTexCoordPointer(2, GL_FLOAT, 0, aCoords);
			}
		else
			{
			glDisable(GL_TEXTURE_2D);
			glDisableClientState(GL_TEXTURE_COORD_ARRAY);
			}
		glVertexPointer(2, GL_FLOAT, 0, aVerts);
		glDrawArrays(aMode, 0, aCount);
		}

	void Rect(GLfloat aX, GLfloat aY, GLfloat aW, GLfloat aH, TUint aColour, GLuint aTexture = 0)
		{
		const GLfloat verts[8] = { aX, aY, aX + aW, aY, aX, aY + aH, aX + aW, aY + aH };
		static const GLfloat KCoords[8] = { 0, 0, 1, 0, 0, 1, 1, 1 };
		Draw(verts, KCoords, 4, GL_TRIANGLE_STRIP, aTexture, aColour);
		}

	void Outline(TInt aX, TInt aY, TInt aW, TInt aH, TInt aThick, TUint aColour)
		{
		Rect(aX, aY, aW, aThick, aColour);
		Rect(aX, aY + aH - aThick, aW, aThick, aColour);
		Rect(aX, aY + aThick, aThick, aH - 2 * aThick, aColour);
		Rect(aX + aW - aThick, aY + aThick, aThick, aH - 2 * aThick, aColour);
		}

	// A disc: texture 5 tinted, or a plain fan without it
	void Disc(GLfloat aX, GLfloat aY, GLfloat aR, TUint aColour)
		{
		if (iTexture[ETexturePiece])
			{
			Rect(aX - aR, aY - aR, 2 * aR, 2 * aR, aColour, iTexture[ETexturePiece]);
			return;
			}
		GLfloat verts[2 * (KDiscSegments + 2)];
		verts[0] = aX;
		verts[1] = aY;
		for (TInt i = 0; i <= KDiscSegments; i++)
			{
			GLfloat a = i * 6.2831853f / KDiscSegments;
			verts[2 * i + 2] = aX + aR * cosf(a);
			verts[2 * i + 3] = aY + aR * sinf(a);
			}
		Draw(verts, 0, KDiscSegments + 2, GL_TRIANGLE_FAN, 0, aColour);
		}

	void ClearCache()
		{
		iGlyphs.clear();
		iAtlasX = iAtlasY = iAtlasRow = 0;
		iGeneration++;
		}

	// The cached glyph of a character, drawn by Java and copied into the text cache when new
	TGlyph Glyph(TInt aFont, TUint aChar)
		{
		TGlyph glyph = { 0, 0, 0, 0 };
		TInt font = iFontId[aFont];
		if (font < 0)
			return glyph;
		unsigned long long key = ((unsigned long long) font << 32) | aChar;
		std::map<unsigned long long, TGlyph>::iterator it = iGlyphs.find(key);
		if (it != iGlyphs.end())
			return it->second;
		const TInt KStride = Platform::KGlyphStride;
		TUint size = Platform::DrawCharacter(aChar, font, iGlyph);
		glyph.iW = size & 0xFFFF;
		glyph.iH = size >> 16;
		if (glyph.iW > KStride)
			glyph.iW = KStride;
		if (glyph.iH > KStride)
			glyph.iH = KStride;
		if (glyph.iW > 0 && glyph.iH > 0)
			{
			if (iAtlasX + glyph.iW > KAtlasSize)
				{
				iAtlasX = 0;
				iAtlasY += iAtlasRow;
				iAtlasRow = 0;
				}
			if (iAtlasY + glyph.iH > KAtlasSize)
				ClearCache();	// full: start again
			glyph.iX = iAtlasX;
			glyph.iY = iAtlasY;
			std::vector<unsigned char> rgba(glyph.iW * glyph.iH * 4);
			unsigned char* p = &rgba[0];
			for (TInt y = 0; y < glyph.iH; y++)
				for (TInt x = 0; x < glyph.iW; x++, p += 4)
					{
					TUint argb = iGlyph[y * KStride + x];
					p[0] = argb >> 16;
					p[1] = argb >> 8;
					p[2] = argb;
					p[3] = argb >> 24;
					}
			glBindTexture(GL_TEXTURE_2D, iAtlas);
			glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
			glTexSubImage2D(GL_TEXTURE_2D, 0, glyph.iX, glyph.iY, glyph.iW, glyph.iH, GL_RGBA, GL_UNSIGNED_BYTE, &rgba[0]);
			iAtlasX += glyph.iW;
			if (glyph.iH > iAtlasRow)
				iAtlasRow = glyph.iH;
			}
		iGlyphs[key] = glyph;
		return glyph;
		}

	TInt TextWidth(TInt aFont, const std::string& aText)
		{
		TInt width = 0;
		for (size_t pos = 0; pos < aText.size(); )
			{
			TUint c = NextChar(aText, pos);
			width += iFontId[aFont] < 0 ? iFontSize[aFont] / 2 : Glyph(aFont, c).iW;
			}
		return width;
		}

	// Draws text with its top left at aX, aY; returns its width
	TInt Text(TInt aFont, const std::string& aText, TInt aX, TInt aY, TUint aColour)
		{
		TInt x = aX;
		for (TInt pass = 0; pass < 2; pass++)
			{
			TInt generation = iGeneration;
			iVerts.clear();
			iCoords.clear();
			x = aX;
			for (size_t pos = 0; pos < aText.size(); )
				{
				TGlyph g = Glyph(aFont, NextChar(aText, pos));
				if (g.iW > 0)
					{
					const GLfloat s = 1.0f / KAtlasSize;
					const GLfloat v[12] = { (GLfloat) x, (GLfloat) aY, (GLfloat) x + g.iW, (GLfloat) aY,
						(GLfloat) x, (GLfloat) aY + g.iH, (GLfloat) x + g.iW, (GLfloat) aY,
						(GLfloat) x, (GLfloat) aY + g.iH, (GLfloat) x + g.iW, (GLfloat) aY + g.iH };
					const GLfloat u0 = g.iX * s, u1 = (g.iX + g.iW) * s, v0 = g.iY * s, v1 = (g.iY + g.iH) * s;
					const GLfloat t[12] = { u0, v0, u1, v0, u0, v1, u1, v0, u0, v1, u1, v1 };
					iVerts.insert(iVerts.end(), v, v + 12);
					iCoords.insert(iCoords.end(), t, t + 12);
					}
				x += g.iW;
				}
			if (generation == iGeneration)
				break;	// else the cache was cleared on the way: build the quads again
			}
		if (!iVerts.empty() && iAtlas)
			Draw(&iVerts[0], &iCoords[0], iVerts.size() / 2, GL_TRIANGLES, iAtlas, aColour);
		return x - aX;
		}

	void CentredText(TInt aFont, const std::string& aText, TInt aX, TInt aY, TInt aW, TInt aH, TUint aColour)
		{
		TInt w = TextWidth(aFont, aText);
		Text(aFont, aText, aX + (w < aW ? (aW - w) / 2 : 0), aY + (aH - iLineHeight[aFont]) / 2, aColour);
		}

	// Greedy word wrap of one paragraph (lines split at '\n' too)
	void Wrap(TInt aFont, const std::string& aText, TInt aWidth, TInt aKind, TInt aGap, std::vector<TTextLine>& aOut)
		{
		TTextLine line = { "", aKind, aGap };
		size_t pos = 0;
		while (pos <= aText.size())
			{
			size_t end = aText.find_first_of(" \n", pos);
			if (end == std::string::npos)
				end = aText.size();
			std::string word = aText.substr(pos, end - pos);
			std::string trial = line.iText.empty() ? word : line.iText + " " + word;
			if (!line.iText.empty() && TextWidth(aFont, trial) > aWidth)
				{
				aOut.push_back(line);
				line.iText = word;
				line.iGap = 0;
				}
			else
				line.iText = trial;
			if (end < aText.size() && aText[end] == '\n')
				{
				aOut.push_back(line);
				line.iText.clear();
				line.iGap = 0;
				}
			pos = end + 1;
			}
		aOut.push_back(line);
		}

	void RenderBoard(const TScreen& aScreen)
		{
		TInt n, cell, x0, y0, col, row;
		Board(aScreen, n, cell, x0, y0);
		const TBoard& board = aScreen.iBoard;
		for (TInt r = 0; r < n; r++)
			for (TInt c = 0; c < n; c++)
				{
				TBool dark = (r + c + n - 1) % 2 == 0;	// rules (row + column) even, either way up
				TInt texture = dark ? ETextureDarkSquare : ETextureLightSquare;
				if (iTexture[texture])
					Rect(x0 + c * cell, y0 + r * cell, cell, cell, KColourWhite, iTexture[texture]);
				else
					Rect(x0 + c * cell, y0 + r * cell, cell, cell, dark ? KColourDarkSquare : KColourLightSquare);
				}
		for (size_t i = 0; i <= aScreen.iHighlights.size(); i++)
			{
			TInt square = i < aScreen.iHighlights.size() ? aScreen.iHighlights[i] : aScreen.iSelected;
			if (square < 0 || square >= KMaxSquares)
				continue;
			Place(aScreen, n, square, col, row);
			Rect(x0 + col * cell, y0 + row * cell, cell, cell, i < aScreen.iHighlights.size() ? KColourHighlight : KColourSelected);
			}
		for (TInt square = 0; square < KMaxSquares; square++)
			{
			TInt piece = board.iSquare[square];
			if (piece <= EPieceNone || piece > EPieceKing1 || square % KMaxBoardSize >= n || square / KMaxBoardSize >= n)
				continue;
			TInt team = aScreen.iSideTeam[PieceSide(piece)] ? 1 : 0;
			Place(aScreen, n, square, col, row);
			GLfloat x = x0 + col * cell + cell * 0.5f, y = y0 + row * cell + cell * 0.5f, radius = cell * 0.42f;
			Disc(x, y, radius, KColourRim[team]);
			Disc(x, y, radius * 0.88f, KColourTeam[team]);
			if (PieceIsKing(piece))
				{
				// a gold ring: the centre keeps the piece's colour
				Disc(x, y, radius * 0.62f, KColourKing);
				Disc(x, y, radius * 0.38f, KColourTeam[team]);
				}
			if (aScreen.iShowPieceNames)
				CentredText(EFontLetter, aScreen.iPieceLetter[PieceIsKing(piece) ? 1 : 0], x0 + col * cell, y0 + row * cell, cell, cell, KColourLetter[team]);
			}
		if (aScreen.iCursor >= 0 && aScreen.iCursor < KMaxSquares)
			{
			Place(aScreen, n, aScreen.iCursor, col, row);
			Outline(x0 + col * cell, y0 + row * cell, cell, cell, cell / 16 + 1, KColourCursor);
			}
		// Names (the side to move marked) and the status line
		TInt line = iLineHeight[EFontNormal], bottom = aScreen.iFlipped ? 1 : 0;
		TInt band = iHeight - iHeight / 10 - (y0 + n * cell);
		TBool margin = band < 2 * line;		// no room above and below: use the left margin
		for (TInt i = 0; i < 3; i++)
			{
			TInt side = i == 0 ? 1 - bottom : bottom;
			TInt y = i == 0 ? y0 - line * 3 / 2 : y0 + n * cell + (band - 2 * line) / 3 + (i - 1) * ((band + line) / 3);
			if (margin)
				y = i == 0 ? line / 2 : iHeight - iHeight / 10 - (3 - i) * line - line / 2;
			std::string text = i == 2 ? aScreen.iStatus : (board.iSideToMove == side ? "> " : "") + aScreen.iSideName[side];
			if (text.empty())
				continue;
			TInt font = i == 2 && TextWidth(EFontNormal, text) > iWidth - line ? EFontSmall : EFontNormal;
			TInt w = TextWidth(font, text) + (i < 2 ? line : 0);
			TInt x = margin ? line / 2 : (iWidth - w) / 2;
			if (x < 2)
				x = 2;
			Rect(x - line / 4, y, w + line / 2, line, KColourShade);
			if (i < 2)
				{
				// a small piece of the side's colour before the name
				TInt team = aScreen.iSideTeam[side] ? 1 : 0;
				Disc(x + line * 0.4f, y + line * 0.5f, line * 0.36f, KColourRim[team]);
				Disc(x + line * 0.4f, y + line * 0.5f, line * 0.3f, KColourTeam[team]);
				x += line;
				}
			Text(font, text, x, y + (line - iLineHeight[font]) / 2, i == 2 ? KColourText : board.iSideToMove == side ? KColourToMove : KColourText);
			}
		}

	void RenderPage(const TScreen& aScreen)
		{
		TInt margin = iWidth / 24 + 2, top = margin, bottom = iHeight - iHeight / 10 - margin;
		std::vector<TTextLine> lines;
		TInt font = EFontNormal, height = 0;
		for (; font <= EFontSmall; font++)
			{
			lines.clear();
			Wrap(font, aScreen.iTitle, iWidth - 2 * margin, ELineTitle, 0, lines);
			for (size_t i = 0; i < aScreen.iLines.size(); i++)
				Wrap(font, aScreen.iLines[i], iWidth - 2 * margin, (TInt) i == aScreen.iFooterLine ? ELineFooter : ELineText, iLineHeight[font] / 2, lines);
			height = 0;
			for (size_t i = 0; i < lines.size(); i++)
				height += lines[i].iGap + iLineHeight[font];
			if (height <= bottom - top)
				break;
			}
		if (font > EFontSmall)
			font = EFontSmall;
		Rect(margin / 2, top - margin / 2, iWidth - margin, height + margin, KColourShade);
		iFooter[0] = iFooter[1] = iFooter[2] = iFooter[3] = 0;
		TInt y = top, footerBottom = 0;
		for (size_t i = 0; i < lines.size(); i++)
			{
			const TTextLine& line = lines[i];
			y += line.iGap;
			if (line.iKind == ELineTitle)
				CentredText(font, line.iText, margin, y, iWidth - 2 * margin, iLineHeight[font], KColourTitle);
			else
				{
				TInt w = Text(font, line.iText, margin, y, line.iKind == ELineFooter ? KColourLink : KColourText);
				if (line.iKind == ELineFooter)
					{
					Rect(margin, y + iLineHeight[font] - 2, w, 1 + iLineHeight[font] / 24, KColourLink);
					if (!iFooter[3])
						{
						iFooter[0] = margin;
						iFooter[1] = y;
						}
					if (w > iFooter[2])
						iFooter[2] = w;
					footerBottom = y + iLineHeight[font];
					iFooter[3] = footerBottom - iFooter[1];
					}
				}
			y += iLineHeight[font];
			}
		}

	void RenderButtons(const TScreen& aScreen)
		{
		TInt ids[4], rect[4], n = Buttons(aScreen, ids);
		for (TInt i = 0; i < n; i++)
			{
			ButtonRect(i, n, rect);
			TInt border = rect[3] / 20 + 1;
			Rect(rect[0], rect[1], rect[2], rect[3], ids[i] == EButtonBuyNow ? KColourBuyNow : KColourButton);
			Outline(rect[0], rect[1], rect[2], rect[3], border, KColourButtonBorder);
			const std::string& text = aScreen.iButtonText[ids[i]];
			TInt font = TextWidth(EFontNormal, text) > rect[2] - 4 * border ? EFontSmall : EFontNormal;
			CentredText(font, text, rect[0], rect[1], rect[2], rect[3], KColourText);
			}
		}
	};

CView::CView()
	: iImpl(new TImpl())
	{
	for (TInt i = 0; i < EFontCount; i++)
		{
		iImpl->iFontId[i] = -1;
		iImpl->iFontSize[i] = iImpl->iLineHeight[i] = 12;
		}
	}

void CView::Resize(TInt aWidth, TInt aHeight)
	{
	TImpl& d = *iImpl;
	d.iWidth = aWidth;
	d.iHeight = aHeight;
	glViewport(0, 0, aWidth, aHeight);
	// Drop the old textures and fonts, then load them again (the GL context may be new)
	for (TInt i = ETextureBackground; i < ELastTexture; i++)
		{
		if (d.iTexture[i])
			glDeleteTextures(1, &d.iTexture[i]);
		d.iTexture[i] = 0;
		}
	if (d.iAtlas)
		glDeleteTextures(1, &d.iAtlas);
	d.iAtlas = 0;
	for (TInt i = 0; i < EFontCount; i++)
		{
		if (d.iFontId[i] >= 0)
			Platform::DeleteFont(d.iFontId[i]);
		d.iFontId[i] = -1;
		}
	d.ClearCache();
	glGenTextures(1, &d.iAtlas);
	glBindTexture(GL_TEXTURE_2D, d.iAtlas);
	glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
	glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
	glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
	glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
	std::vector<unsigned char> blank(KAtlasSize * KAtlasSize * 4);
	glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, KAtlasSize, KAtlasSize, 0, GL_RGBA, GL_UNSIGNED_BYTE, &blank[0]);
	for (TInt i = ETextureBackground; i < ELastTexture; i++)
		Platform::LoadBitmap(i);
	// Fonts: two lines of text fit between the board and the buttons on a portrait screen
	TInt size = (aWidth < aHeight ? aWidth : aHeight) / 20;
	size = size < 10 ? 10 : size > 96 ? 96 : size;
	d.iFontSize[EFontNormal] = size;
	d.iFontSize[EFontSmall] = size * 2 / 3 < 8 ? 8 : size * 2 / 3;
	d.iFontSize[EFontLetter] = (aWidth < aHeight ? aWidth : aHeight) / 26 < 8 ? 8 : (aWidth < aHeight ? aWidth : aHeight) / 26;
	for (TInt i = 0; i < EFontCount; i++)
		{
		d.iFontId[i] = Platform::LoadFont(d.iFontSize[i], 0, 0);
		TInt height = d.Glyph(i, 'M').iH;
		d.iLineHeight[i] = height > 0 ? height : d.iFontSize[i] * 6 / 5;
		}
	}

void CView::SetBitmapInfo(TInt aWhich, TInt aTextureId, TInt /*aWidth*/, TInt /*aHeight*/)
	{
	if (aWhich < ETextureBackground || aWhich >= ELastTexture)
		return;
	GLuint& texture = iImpl->iTexture[aWhich];
	if (texture && texture != (GLuint) aTextureId)
		glDeleteTextures(1, &texture);
	texture = aTextureId;
	}

void CView::Render(const TScreen& aScreen)
	{
	TImpl& d = *iImpl;
	glClearColor(0, 0, 0, 1);
	glClear(GL_COLOR_BUFFER_BIT);
	if (d.iWidth <= 0 || d.iHeight <= 0)
		return;
	glViewport(0, 0, d.iWidth, d.iHeight);
	glMatrixMode(GL_PROJECTION);
	glLoadIdentity();
	glOrthof(0, d.iWidth, d.iHeight, 0, -1, 1);		// pixels, y down
	glMatrixMode(GL_MODELVIEW);
	glLoadIdentity();
	glDisable(GL_DEPTH_TEST);
	glDisable(GL_CULL_FACE);
	glEnable(GL_BLEND);
	glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	glTexEnvf(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE);
	glEnableClientState(GL_VERTEX_ARRAY);
	if (d.iTexture[ETextureBackground])
		d.Rect(0, 0, d.iWidth, d.iHeight, KColourWhite, d.iTexture[ETextureBackground]);
	else
		d.Rect(0, 0, d.iWidth, d.iHeight, KColourBackground);
	if (aScreen.iDisplayType == EDisplayTypeGamePlay)
		d.RenderBoard(aScreen);
	else
		d.RenderPage(aScreen);
	d.RenderButtons(aScreen);
	}

TInt CView::HitButton(const TScreen& aScreen, TInt aX, TInt aY) const
	{
	const TImpl& d = *iImpl;
	const TInt* f = d.iFooter;
	if (aScreen.iDisplayType == EDisplayTypeCrossPromo && aScreen.iFooterLine >= 0 && f[3] > 0
		&& aX >= f[0] && aX < f[0] + f[2] && aY >= f[1] && aY < f[1] + f[3])
		return EButtonFooter;
	TInt ids[4], rect[4], n = d.Buttons(aScreen, ids);
	for (TInt i = 0; i < n && d.iWidth > 0; i++)
		{
		d.ButtonRect(i, n, rect);
		if (aX >= rect[0] && aX < rect[0] + rect[2] && aY >= rect[1] && aY < rect[1] + rect[3])
			return ids[i];
		}
	return EButtonNone;
	}

TInt CView::HitSquare(const TScreen& aScreen, TInt aX, TInt aY) const
	{
	TInt n, cell, x0, y0;
	if (aScreen.iDisplayType != EDisplayTypeGamePlay || iImpl->iWidth <= 0)
		return KNoSquare;
	iImpl->Board(aScreen, n, cell, x0, y0);
	if (cell <= 0 || aX < x0 || aY < y0 || aX >= x0 + n * cell || aY >= y0 + n * cell)
		return KNoSquare;
	TInt c = (aX - x0) / cell, r = (aY - y0) / cell;
	return aScreen.iFlipped ? r * KMaxBoardSize + n - 1 - c : (n - 1 - r) * KMaxBoardSize + c;
	}
