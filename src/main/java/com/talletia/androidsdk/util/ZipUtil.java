/*
 * Packs a file or directory tree into a zip archive and extracts zip archives into a directory,
 * using Apache Commons Compress streams. zip gathers every file and subdirectory path with the
 * recursive getFiles and picks a base directory. It hands the list to compressFilesZip, which
 * names each entry by its path relative to that base through getFilePathName. unzip reads entries
 * in sequence, skips any whose resolved path falls outside the target directory, and recreates
 * directories and files from the rest. Checked failures in both directions are rethrown as
 * RuntimeException.
 */
package com.talletia.androidsdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipUtil
{
    /**
     * 方法说明 压缩文件或目录
     * 
     * @param srcDirectory 压缩的目录的路径
     * @param destZipFile zip文件的路径
     */
    public static void zip(String srcDirectory, String destZipFile)
    {
        List<String> lstFileName = getFiles(srcDirectory);
        File src = new File(srcDirectory).getAbsoluteFile();
        // A single file is stored under its own name relative to its parent. A directory's
        // contents are stored relative to the directory itself, so its own name is not part of any
        // entry: zipping "/data/logs" that holds "/data/logs/a/b.txt" yields the entry "a/b.txt".
        // An empty directory gives an empty list, and then compressFilesZip writes nothing and no
        // zip file is created.
        compressFilesZip(lstFileName.toArray(new String[lstFileName.size()]), destZipFile, src.isFile() ? src.getParent() : src.getPath());
    }
    
    /**
     * 方法说明 递归获取指定目录下的所有的文件和目录的绝对路径名 返回这些绝对路径的集合
     * 
     * @return List<String>
     */
    private static List<String> getFiles(String srcDirPath)
    {
        List<String> lstFiles = null;
        if (lstFiles == null)
        {
            lstFiles = new ArrayList<String>();
        }
        File file = new File(srcDirPath);
        // 如果当前路径是文件，则直接获取文件名，不需要进行递归
        if (file.isFile())
        {
            // A plain file yields a one-element list holding its absolute path.
            lstFiles.add(file.getAbsolutePath());
        }
        else
        {
            // 如果是文件夹
            // 获取当前文件夹下包含的所有文件和目录
            File[] files = file.listFiles();
            // Paths come out in pre-order: each directory is listed before its contents, so
            // compressFilesZip writes a directory entry before the files inside it.
            for (File f : files)
            {
                if (f.isDirectory())
                {
                    // 如果是文件夹则记录其路径
                    lstFiles.add(f.getAbsolutePath());
                    // 递归获取文件（此步是关键）
                    lstFiles.addAll(getFiles(f.getAbsolutePath()));
                }
                else
                {
                    // 如果是文件则记录其路径
                    String lfp = f.getAbsolutePath();
                    lstFiles.add(lfp);
                }
            }
        }
        return lstFiles;
    }
    
    /**
     * 获取文件在压缩包中的相对路径：去掉基目录前缀，并把分隔符统一为"/"
     * 
     * @param sourceName 基目录
     * @param entryname 文件的绝对路径
     */
    private static String getFilePathName(String sourceName, String entryname)
    {
        // String.replace removes every occurrence of the base plus separator, not only the leading
        // one. For base "/data/logs", "/data/logs/a/b.txt" becomes "a/b.txt". Backslashes are then
        // turned into "/", the separator zip entry names use.
        String filePathName = entryname.replace(sourceName + File.separator, "");
        filePathName = filePathName.replace("\\", "/");
        return filePathName;
    }
    
    /**
     * 方法说明 压缩文件
     * 
     * @param pathNames 要压缩的文件的绝对路径 不能包含压缩文件的绝对路径，否则，会递归
     * @param zipFilePathName 压缩后的zip文件名
     * @param destPathName 压缩的目录名
     */
    private static void compressFilesZip(String[] pathNames, String zipFilePathName, String destPathName)
    {
        if (pathNames != null && pathNames.length > 0)
        {
            // ZipArchiveOutputStream 用于将内容写入 zip 文档的输出流
            ZipArchiveOutputStream out = null;
            try
            {
                File zipFile = new File(zipFilePathName);
                // This constructor creates the target file, replacing any existing file of that
                // name.
                out = new ZipArchiveOutputStream(zipFile);
                // Zip64 extensions are written only when an entry or the archive exceeds the
                // classic zip size or count limits.
                out.setUseZip64(Zip64Mode.AsNeeded);
                for (String file : pathNames)
                {
                    File f = new File(file);
                    if (f != null)
                    {
                        // 构建压缩包中文件名称
                        String entryName = getFilePathName(destPathName, file);
                        // 创建一个 Zip 条目，条目名称为相对基目录的路径
                        ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(f,entryName);
                        // An entry must be opened before its data is written and closed
                        // afterwards; a directory entry carries no data, so it is closed at once.
                        out.putArchiveEntry(zipArchiveEntry);
                        if (f.isDirectory())
                        {
                            out.closeArchiveEntry();
                        }
                        else
                        {// FileInputStream: 从文件系统中的某个文件中获取输入字节
                            InputStream in = null;
                            try
                            {
                                in =
                                    new BufferedInputStream(new FileInputStream(f));
                                int len = -1;
                                byte buf[] = new byte[1024];
                                // 把读入内存的文件内容写入输出流
                                while ((len = in.read(buf)) != -1)
                                {
                                    out.write(buf, 0, len);
                                }
                                // 写完后关闭当前条目
                                out.closeArchiveEntry();
                            }
                            catch (Exception e)
                            {
                                throw new RuntimeException(e);
                            }
                            finally
                            {
                                if (null != in)
                                {
                                    in.close();
                                }
                            }
                        }
                    }
                }

                // finish writes the central directory that lists all entries; an archive without
                // it cannot be read as a zip.
                out.finish();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    /**
     * 方法说明 解压zip
     * 
     * @param zipFileString 将要解压的zip文件名
     * @param saveFileDir 解压到哪个文件夹
     */
    public static void unzip(String zipFileString, String saveFileDir)
    {
        InputStream inputStream = null;
        ZipArchiveInputStream zipInputStream = null;
        // Makes the directory path end in a separator so that entry names can be appended to it
        // directly.
        if (!(saveFileDir.endsWith("\\") || saveFileDir.endsWith("/")))
        {
            saveFileDir = saveFileDir + File.separator;
        }
        File file = new File(saveFileDir);
        if (!file.exists())
        {// 如果要保存文件的目录不存在
            file.mkdirs();// 创建一个有名字的目录
        }
        file = new File(zipFileString);
        // A missing source archive makes the method return quietly, after the target directory may
        // already have been created.
        if (!file.exists())
        {
            return;
        }
        try
        {
            // 用于判断条目是否位于目标目录之内
            String saveDirCanonical = new File(saveFileDir).getCanonicalPath() + File.separator;
            inputStream = new FileInputStream(file);
            zipInputStream = new ZipArchiveInputStream(inputStream);
            ArchiveEntry zipEntry = null;
            String filePathName = null;
            File temFile = null;
            OutputStream outputStream = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                filePathName = zipEntry.getName();// 获取文件条目名称
                filePathName = saveFileDir + filePathName;
                outputStream = null;
                try
                {
                    temFile = new File(filePathName);
                    
                    // 跳过路径指向目标目录之外的条目
                    if (!(temFile.getCanonicalPath() + File.separator).startsWith(saveDirCanonical))
                    {
                        continue;
                    }
                    // 如果当前的文件是文件夹则是创建文件夹，否则IO写文件
                    if (zipEntry.getName().endsWith("/"))
                    {
                        temFile.mkdirs();
                    }
                    else
                    {
                        // A file entry may arrive without separate entries for its directories, so
                        // its parent directories are created first.
                        temFile.getParentFile().mkdirs();
                        outputStream = new BufferedOutputStream(new FileOutputStream(temFile));
                        int len = -1;
                        byte[] buf = new byte[1024];
                        // 将当前条目的字节写入到文件
                        while ((len = zipInputStream.read(buf)) != -1)
                        {
                            outputStream.write(buf, 0, len);
                        }
                    }
                }
                catch (IOException ex)
                {
                    throw new IOException(ex);
                }
                finally
                {
                    // This also runs for skipped entries and directories, where no output stream
                    // was opened.
                    if (outputStream != null)
                    {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        finally
        {
            try
            {
                // The archive stream is closed before the underlying file stream it wraps.
                if (null != zipInputStream)
                {
                    zipInputStream.close();
                }
                if (null != inputStream)
                {
                    inputStream.close();
                }
                
            }
            catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }
    
}
